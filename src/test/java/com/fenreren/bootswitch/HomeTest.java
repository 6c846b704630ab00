/*
 * Robolectric tests of the boot-start manager's main screen, built on Start's helpers. Each test
 * mounts a fresh temporary folder as external storage, installs fake packages from pipe-separated
 * lines, and launches Home. They check which apps are listed and the toggles' checked and enabled
 * states. They also check how a toggle updates the record store and the phone's components file,
 * and how states are saved to a file on storage and read back. Later tests cover exit, the menus,
 * sharing, the record store's queries and file-size formatting.
 */
package com.fenreren.bootswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenreren.bean.AppInfo;
import com.fenreren.util.AppInfoDAO;
import com.fenreren.util.AppManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The flattened receiver part that install gives package a.user. Prefixed with a.user, it
	 * forms the component name expected in the components file.
	 */
	static final String BOOT = "/a.user.BootReceiver";
	@Rule
	public TemporaryFolder sdcard = new TemporaryFolder();

	@Before
	public void phone() {
		// Removes an unrooted marker that an earlier test or run may have left, so each test
		// starts on a rooted phone.
		new File(Start.PHONE, "unrooted").delete();
		// Each test gets its own storage folder, so saved states don't carry over between tests.
		Start.mount(sdcard.getRoot());
	}

	static Home launch() throws InterruptedException {
		Home home = Robolectric.buildActivity(Home.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The app list is built in the background behind the latest dialog, so launch returns only
		// once that dialog has closed.
		Start.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return home;
	}

	/** Each row's label and toggle, after the rows are laid out. */
	static Map<String, ToggleButton> rows(Home home) {
		ListView list = (ListView) home.findViewById(R.id.itemlist);
		// Measuring and laying out makes the ListView create row views. The 5000-pixel height is
		// tall enough for every row of these short lists to become a child.
		list.measure(0, 0);
		list.layout(0, 0, 480, 5000);
		Map<String, ToggleButton> rows = new HashMap<String, ToggleButton>();
		for (int i = 0; i < list.getChildCount(); i++) {
			String label = ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString();
			// Rows are keyed by label, so two rows with the same label would leave only the last
			// one.
			rows.put(label, (ToggleButton) list.getChildAt(i).findViewById(R.id.swit));
		}
		return rows;
	}

	@Test
	public void launchListsUserAppsThatStartAtBoot() throws Exception {
		// Only 更新 and 用户 must be listed. a.quiet lacks the boot permission, a.system is a plain
		// system app, and this app's own package is left out, while an updated system app stays
		// in.
		Start.install(Arrays.asList("a.user|用户|boot|user", "a.quiet|安静|-|user", "a.system|系统|boot|system",
				"a.updated|更新|boot|updated", "com.fenreren.bootswitch|自己|boot|user"));
		Home home = launch();
		Map<String, ToggleButton> rows = rows(home);
		// A TreeSet sorts the labels, so the check doesn't depend on row order.
		assertEquals(Arrays.asList("更新", "用户"), new ArrayList<String>(new java.util.TreeSet<String>(rows.keySet())));
		assertTrue(rows.get("用户").isChecked() && rows.get("用户").isEnabled());
		assertNotNull(((android.widget.ImageView) ((ListView) home.findViewById(R.id.itemlist)).getChildAt(0).findViewById(R.id.icon)).getDrawable());
		// Launch must also have written the saved-state file to the mounted storage.
		assertTrue(new File(sdcard.getRoot(), "Tencent/MicroMsg/android").exists());
	}

	@Test
	public void launchWithNoBootAppsSaysSo() throws Exception {
		Home home = launch();
		assertEquals(0, ((ListView) home.findViewById(R.id.itemlist)).getCount());
		assertEquals("你的手机上没找到任何开机自启动的程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unrootedPhoneDisablesToggles() throws Exception {
		// The marker file makes the phone report no root. The row must then be listed with its
		// toggle disabled, and a warning toast shown.
		File unrooted = new File(Start.PHONE, "unrooted");
		unrooted.createNewFile();
		try {
			Start.install(Arrays.asList("a.user|用户|boot|user"));
			Home home = launch();
			assertFalse(rows(home).get("用户").isEnabled());
			assertTrue(ShadowToast.showedToast("本机没有Root!\n如需继续使用本功能请自行Root!"));
		} finally {
			// Done in finally, so a failing assertion can't leave the phone unrooted for later
			// tests.
			unrooted.delete();
		}
	}

	@Test
	public void switchOffAndOnAgain() throws Exception {
		Start.install(Arrays.asList("a.user|用户|boot|user"));
		Home home = launch();
		AppInfoDAO dao = new AppInfoDAO(home);
		ToggleButton swit = rows(home).get("用户");
		// The first click switches the app off: the store records 1 and the receiver is written as
		// disabled. The second click turns it back to 0 and enabled.
		swit.performClick();
		// Each toggle shows a dialog while it works, so waiting for the dialog to close means the
		// change is done.
		Start.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, dao.fetchByPkgName("a.user").getAuto());
		assertTrue(Files.readAllLines(new File(Start.PHONE, "components").toPath()).contains("a.user" + BOOT + " disabled"));
		swit.performClick();
		Start.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, dao.fetchByPkgName("a.user").getAuto());
		assertTrue(Files.readAllLines(new File(Start.PHONE, "components").toPath()).contains("a.user" + BOOT + " enabled"));
	}

	@Test
	public void savedStatesShowOnNextLaunch() throws Exception {
		Start.install(Arrays.asList("a.one|一|boot|user", "a.two|二|boot|user"));
		Home home = launch();
		// ForbidApp marks a.two as off in the store, and writeFile writes the stored states to
		// storage as @package/state entries. Here that gives a.two with 1, then a.one with 0.
		new AppInfoDAO(home).ForbidApp("a.two");
		new AppManager(home).writeFile();
		File saved = new File(sdcard.getRoot(), "Tencent/MicroMsg/android");
		assertEquals("@a.two/1@a.one/0", new String(Files.readAllBytes(saved.toPath())));
		// A second launch reads that file, so 二's row comes up unchecked and 一's row checked.
		Map<String, ToggleButton> rows = rows(launch());
		assertTrue(rows.get("一").isChecked());
		assertFalse(rows.get("二").isChecked());
	}

	@Test
	public void savedStateParse() throws Exception {
		Start.install(Arrays.asList("a.one|一|boot|user", "a.two|二|boot|user", "a.three|三|boot|user"));
		File saved = new File(sdcard.getRoot(), "Tencent/MicroMsg/android");
		saved.getParentFile().mkdirs();
		// A leading line without entries, a non-numeric state and an entry with no state: only
		// a.one/1 reads as 1, while a.two/x and the bare a.three both read as 0.
		Files.write(saved.toPath(), "old line\n@a.one/1@a.two/x@a.three".getBytes());
		Map<String, Integer> states = new HashMap<String, Integer>();
		// auto_apps is called on the bare application without Home, so the parsing is tested by
		// itself.
		for (AppInfo app : new AppManager(RuntimeEnvironment.getApplication()).auto_apps()) {
			states.put(app.getPkgName(), app.getAuto());
		}
		assertEquals(Integer.valueOf(1), states.get("a.one"));
		assertEquals(Integer.valueOf(0), states.get("a.two"));
		assertEquals(Integer.valueOf(0), states.get("a.three"));
	}

	@Test
	public void unreadableSavedStatesAreReported() throws Exception {
		Start.install(Arrays.asList("a.user|用户|boot|user"));
		// A directory at the file's path makes reading fail, which Home reports in a toast. The
		// writeFile call after it must not throw either.
		new File(sdcard.getRoot(), "Tencent/MicroMsg/android").mkdirs();
		Home home = launch();
		assertEquals("读取开机自启动程序列表失败", ShadowToast.getTextOfLatestToast());
		new AppManager(home).writeFile();
	}

	@Test
	public void rotationKeepsHomeAndItsStates() throws Exception {
		Start.install(Arrays.asList("a.user|用户|boot|user"));
		// The controller is kept so recreate can rebuild Home as a rotation would.
		ActivityController<Home> home = Robolectric.buildActivity(Home.class, new Intent(Intent.ACTION_MAIN)).setup();
		Start.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		rows(home.get()).get("用户").performClick();
		Start.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After recreate, get returns the new activity, whose row must still show the app switched
		// off.
		home.recreate();
		Start.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(rows(home.get()).get("用户").isChecked());
	}

	@Test
	public void rowsKeepTheirOwnStatesWhileScrolling() throws Exception {
		List<String> apps = new ArrayList<String>();
		StringBuilder saved = new StringBuilder();
		// Forty apps, with every third one saved as off. For example, app 39 gives 39 % 3 == 0, so
		// its row must be unchecked, while app 20 gives 2, so its row must be checked.
		for (int i = 0; i < 40; i++) {
			apps.add("a.app" + i + "|应用" + i + "|boot|user");
			saved.append("@a.app" + i + "/" + (i % 3 == 0 ? 1 : 0));
		}
		File file = new File(sdcard.getRoot(), "Tencent/MicroMsg/android");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), saved.toString().getBytes());
		Start.install(apps);
		Home home = launch();
		ListView list = (ListView) home.findViewById(R.id.itemlist);
		// Jumping to the end, the start, the end and the middle makes the list recycle row views.
		// Each visible row must still show its own app's state, not one left over from a reused
		// view.
		for (int position : new int[]{39, 0, 39, 20}) {
			list.setSelection(position);
			list.layout(0, 0, 480, 800);
			for (int i = 0; i < list.getChildCount(); i++) {
				String label = ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString();
				// substring(2) drops the two-character prefix and leaves the index. For example,
				// 应用21 gives 21, and 21 % 3 == 0, so that row is off.
				boolean off = Integer.parseInt(label.substring(2)) % 3 == 0;
				assertEquals(label, !off, ((ToggleButton) list.getChildAt(i).findViewById(R.id.swit)).isChecked());
			}
		}
	}

	@Test
	public void backTwiceOrMenuExitLeaves() throws Exception {
		Home home = launch();
		// The first back press only shows a hint and leaves Home running. The second press, sent
		// right after, finishes it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		// A fresh Home checks that the logout menu item finishes it as well.
		Home other = launch();
		shadowOf(other).clickMenuItem(R.id.logout);
		assertTrue(other.isFinishing());
	}

	@Test
	public void headerButtonOpensMenu() throws Exception {
		Home home = launch();
		home.findViewById(R.id.atwheadi).performClick();
		// The menu opens in its own window, so the looper is idled and then every window the
		// window manager holds is searched for exactly one share entry.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<View>();
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews()) {
			window.findViewsWithText(found, "分享", View.FIND_VIEWS_WITH_TEXT);
		}
		assertEquals(1, found.size());
	}

	@Test
	public void menuShareSendsTheLink() throws Exception {
		Home home = launch();
		shadowOf(home).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the app name followed by the catalog page for appid 11.
		assertEquals("开机启动管理 http://www.apps.example/apps/11", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void recordStoreAndFileSizes() {
		AppInfoDAO dao = new AppInfoDAO(RuntimeEnvironment.getApplication());
		for (String pkg : new String[]{"a.first", "a.second"}) {
			AppInfo app = new AppInfo();
			app.setPkgName(pkg);
			app.setAppLabel(pkg);
			app.setIcon(new ColorDrawable(0xff336699));
			// Two records are saved in order: fetchAll returns the first saved first, and
			// fetchAll_DESC returns the last saved first.
			dao.saveApp(app);
		}
		assertEquals("a.first", dao.fetchAll().get(0).getPkgName());
		assertEquals("a.second", dao.fetchAll_DESC().get(0).getPkgName());
		assertEquals("a.second", dao.fetchByPkgName("a.second").getPkgName());
		// After two saves, fetchToid returns 2.
		assertEquals(2, dao.fetchToid());
		// Deleting by package name leaves one record.
		dao.delByPkgName("a.first");
		assertEquals(1, dao.fetchAll().size());
		AppManager manager = new AppManager(RuntimeEnvironment.getApplication());
		assertEquals("512B", manager.formatFileSize(512));
		// Sizes below 1024 stay whole bytes, and larger ones get two decimals. For example, 1536 /
		// 1024 = 1.5 gives 1.50KB, and 2 * 1048576 bytes gives 2.00MB.
		assertEquals("1.50KB", manager.formatFileSize(1536));
		assertEquals("2.00MB", manager.formatFileSize(2 * 1048576L));
		assertEquals("3.00GB", manager.formatFileSize(3 * 1073741824L));
	}
}
