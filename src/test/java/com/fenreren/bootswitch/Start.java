/*
 * Builds a simulated phone for Home under Robolectric and also supplies the helpers the other test
 * classes reuse. mount and install must run before Home is built, because Home reads storage and
 * the installed packages when it starts. The start test then prints toasts, each row's label and
 * switch states, and any dialog still showing, so a run's output shows what a user would see.
 * await is the polling loop every test uses to wait for background work posted to the main looper.
 */
package com.fenreren.bootswitch;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for a run of Home on Robolectric: mounts the phone's storage, installs its
 * apps, starts Home as the launcher would and prints what the screen shows.
 * Settings: -Dphone.apps=<list file> (default stubs/phone-apps.txt), -Dphone.root=no for an
 * unrooted phone, -Datw.server=<the maker's server>. The phone's folder is $PHONE_DIR.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Without PHONE_DIR this is the relative folder phone under the working directory. HomeTest
	 * keeps its unrooted marker here too.
	 */
	static final File PHONE = new File(System.getenv().getOrDefault("PHONE_DIR", "phone"));

	@Test
	public void start() throws Exception {
		PHONE.mkdirs();
		// The marker is removed first so an earlier run's setting doesn't carry over. Only
		// phone.root=no creates it again.
		File unrooted = new File(PHONE, "unrooted");
		unrooted.delete();
		if ("no".equals(System.getProperty("phone.root"))) {
			unrooted.createNewFile();
		}
		mount(new File(PHONE, "sdcard"));
		install(Files.readAllLines(Paths.get(System.getProperty("phone.apps", "stubs/phone-apps.txt"))));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
		// Toasts shown during launch are printed now. The count is kept so that only a toast
		// raised later is printed again below, and only the latest one in each case.
		int toasts = ShadowToast.shownToastCount();
		if (toasts > 0) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) home.findViewById(R.id.itemlist);
		for (int i = 0; i < list.getCount(); i++) {
			// getView with no view to reuse builds every row, not just the ones a layout would
			// show, so all rows print without laying out the list.
			View row = list.getAdapter().getView(i, null, list);
			ToggleButton swit = (ToggleButton) row.findViewById(R.id.swit);
			System.out.println("row: " + ((TextView) row.findViewById(R.id.name)).getText() + " | " + (swit.isChecked() ? "on" : "off")
					+ " | " + (swit.isEnabled() ? "enabled" : "disabled"));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Allows the background update check time to finish, then runs its posted work. The
		// dialog's title is printed if one is showing.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("dialog: " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		}
	}

	/** Mounts the phone's external storage on this folder. */
	static void mount(File sdcard) {
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
	}

	/**
	 * Installs the listed apps: package|label|boot or -|user, system or updated. A boot app also
	 * gets a receiver of the boot broadcast, package.BootReceiver.
	 */
	static void install(List<String> lines) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String line : lines) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			// Fields by index: 0 package, 1 label, 2 boot or -, 3 user, system or updated. A line
			// with fewer than four fields throws ArrayIndexOutOfBoundsException.
			String[] f = line.split("\\|");
			PackageInfo app = new PackageInfo();
			app.packageName = f[0];
			app.applicationInfo = new ApplicationInfo();
			app.applicationInfo.packageName = f[0];
			// nonLocalizedLabel supplies the label directly, without a string resource.
			app.applicationInfo.nonLocalizedLabel = f[1];
			if (f[2].equals("boot")) {
				// The boot permission is both requested and marked granted.
				app.requestedPermissions = new String[]{"android.permission.RECEIVE_BOOT_COMPLETED"};
				app.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
			}
			// Any kind other than user sets FLAG_SYSTEM. updated also adds
			// FLAG_UPDATED_SYSTEM_APP, so such an app carries both flags.
			if (!f[3].equals("user")) {
				app.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
			}
			if (f[3].equals("updated")) {
				app.applicationInfo.flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
			}
			pm.installPackage(app);
			if (f[2].equals("boot")) {
				// The receiver is package.BootReceiver and gets a BOOT_COMPLETED filter, so
				// queries for boot receivers find it.
				ComponentName receiver = new ComponentName(f[0], f[0] + ".BootReceiver");
				pm.addReceiverIfNotPresent(receiver);
				pm.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
			}
		}
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of a 20 ms sleep bound the wait, not counting idle time. On timeout it
		// returns quietly and leaves the caller's assertion to fail.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
