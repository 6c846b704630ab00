/*
 * Robolectric tests for the about, catalog, feedback and update-check flows. Each test runs
 * against a local HttpServer on a free port, whose handlers read this class's catalog, status and
 * feedback fields. serve points PubInterface.SERVER at that port before each test, and stop shuts
 * the server down afterwards. Fetches and posts happen on background threads, so tests wait with
 * Start.await, which idles the main looper until the expected view state or dialog appears.
 */
package com.fenreren.atwpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenreren.atwpub.activity.AtwAbout;
import com.fenreren.atwpub.activity.AtwApps;
import com.fenreren.atwpub.activity.AtwFeedBack;
import com.fenreren.bootswitch.Home;
import com.fenreren.bootswitch.R;
import com.fenreren.bootswitch.Start;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtwTest {
	HttpServer server;
	/**
	 * Default catalog: the update test treats id 11 as this app, and its version 1 equals the
	 * installed build, so by default no update dialog is offered.
	 */
	String catalog = "[{\"id\": \"11\", \"name\": \"开机启动管理\", \"version\": 1}, {\"id\": \"12\", \"name\": \"文件清理\", \"version\": 1}]";
	/**
	 * Status sent for /apps. A test sets 500 so that fetchApps throws.
	 */
	int appsStatus = 200;
	/**
	 * Bodies of posted feedback, in arrival order. The server's handler threads append to this
	 * list.
	 */
	List<String> feedback = new ArrayList<String>();

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, which is read back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/apps", exchange -> {
			byte[] body = catalog.getBytes("UTF-8");
			exchange.sendResponseHeaders(appsStatus, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/feedback", exchange -> {
			feedback.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			// A length of -1 sends the 200 reply with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// SERVER is static, so this address is used by every request the app makes during the
		// test.
		PubInterface.SERVER = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void aboutFromHomeMenuShowsVersion() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// The menu click only records the intent. The test then builds the target activity from
		// that intent itself.
		shadowOf(home).clickMenuItem(R.id.about);
		Intent intent = shadowOf(home).getNextStartedActivity();
		AtwAbout about = Robolectric.buildActivity(AtwAbout.class, intent).setup().get();
		assertEquals("开机启动管理", ((TextView) about.findViewById(R.id.appname)).getText().toString());
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.appversion)).getText().toString());
		about.findViewById(R.id.backBtn).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void appsFromHomeMenuListsAndOpensPages() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.atwapps);
		AtwApps apps = Robolectric.buildActivity(AtwApps.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// loading is hidden only in the posted UI step, so this waits until the fetch has
		// finished.
		Start.await(() -> apps.findViewById(R.id.loading).getVisibility() == View.GONE);
		GridView grid = (GridView) apps.findViewById(R.id.appsgrid);
		// Laying out the grid creates its child views so getChildAt works. Child 1 is the second
		// catalog entry, id 12.
		grid.layout(0, 0, 480, 800);
		assertEquals("文件清理", ((TextView) grid.getChildAt(1).findViewById(R.id.softname)).getText().toString());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent page = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(PubInterface.SERVER + "/apps/12", page.getDataString());
	}

	@Test
	public void failedFetchShowsReload() throws Exception {
		// A 500 makes the fetch throw inside load, so load posts null and the reload view appears.
		appsStatus = 500;
		AtwApps apps = Robolectric.buildActivity(AtwApps.class).setup().get();
		Start.await(() -> apps.findViewById(R.id.reloadview).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, apps.findViewById(R.id.loading).getVisibility());
		// Setting the status back to 200 before the click shows that reload really fetches again
		// and fills the grid with both entries.
		appsStatus = 200;
		apps.findViewById(R.id.reload).performClick();
		Start.await(() -> ((GridView) apps.findViewById(R.id.appsgrid)).getCount() == 2);
		assertEquals(View.GONE, apps.findViewById(R.id.reloadview).getVisibility());
	}

	@Test
	public void feedbackIsSentAndCloses() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.feedback);
		AtwFeedBack fb = Robolectric.buildActivity(AtwFeedBack.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) fb.findViewById(R.id.fbcontent)).setText("很好用");
		((EditText) fb.findViewById(R.id.fbuser)).setText("a@b.example");
		fb.findViewById(R.id.fbBtn).performClick();
		// Polls until the 200 reply has closed the screen, which happens only after the server has
		// stored the body.
		Start.await(fb::isFinishing);
		// The content's UTF-8 bytes are percent-encoded, and the '@' in the contact becomes %40.
		assertEquals("appid=11&content=%E5%BE%88%E5%A5%BD%E7%94%A8&contact=a%40b.example", feedback.get(0));
		assertEquals("反馈已提交，谢谢！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		AtwFeedBack fb = Robolectric.buildActivity(AtwFeedBack.class).setup().get();
		fb.findViewById(R.id.fbBtn).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// Gives any stray send time to reach the server before checking that nothing arrived.
		Thread.sleep(300);
		assertTrue(feedback.isEmpty());
		assertFalse(fb.isFinishing());
	}

	@Test
	public void newerVersionOffersUpdatePage() throws Exception {
		// Id 12's version 9 belongs to another app and is ignored. Id 11 at version 2 exceeds the
		// installed version 1, so the dialog must appear.
		catalog = "[{\"id\": \"12\", \"name\": \"文件清理\", \"version\": 9}, {\"id\": \"11\", \"name\": \"开机启动管理\", \"version\": 2}]";
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// Home starts the update check by itself, so the dialog appears with no menu action.
		Start.await(() -> update() != null);
		AlertDialog update = update();
		assertEquals("软件更新", shadowOf(update).getTitle().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog delivers the button's listener through a posted message, so the looper is
		// idled before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(PubInterface.SERVER + "/apps/11", page.getDataString());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		Robolectric.buildActivity(Home.class).setup();
		// Allows the background check time to finish, then runs its posted work. No dialog means
		// the equal version was ignored.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(update());
	}

	/** The update dialog, the one shown dialog that isn't Home's loading dialog. */
	static AlertDialog update() {
		// Returns the first dialog that is not a ProgressDialog, or null when only progress
		// dialogs are found.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!(dialog instanceof ProgressDialog)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}
}
