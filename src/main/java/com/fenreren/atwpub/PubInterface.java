/*
 * Checks the server's app catalog for a newer build of the running app and, when one is listed,
 * offers to open its page. startInnerWork does the network read and the version comparison on a
 * background thread. It then posts showUpdate to the main looper, because the dialog must be built
 * there. fetchApps is also used by the catalog screen. SERVER is shared, mutable static state, and
 * every URL is built from it when the call runs, so changing it redirects all later requests.
 */
package com.fenreren.atwpub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fenreren.bootswitch.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

public class PubInterface {
	// The maker's server; a run or a test points it at the stand-in (-Datw.server=http://127.0.0.1:<port>).
	public static String SERVER = System.getProperty("atw.server", "http://www.apps.example");
	private Context context;

	public PubInterface(Context context) {
		this.context = context;
	}

	// The update check: offers this app's page when the server lists a newer version of it.
	public void startInnerWork() {
		// Bound to the main looper explicitly, so posts made from the worker thread below run on
		// the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					// A missing resource, a failed package lookup, a network error, bad JSON or a
					// missing key all end the whole check in the catch below, and no dialog
					// appears.
					String appid = context.getString(R.string.appid);
					int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					JSONArray apps = fetchApps();
					for (int i = 0; i < apps.length(); i++) {
						JSONObject app = apps.getJSONObject(i);
						// Strictly greater: a listed version equal to the installed versionCode
						// offers nothing, and entries for other ids are skipped.
						if (appid.equals(app.getString("id")) && app.getInt("version") > installed) {
							handler.post(new Runnable() {
								public void run() {
									showUpdate();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// The maker's catalog: GET /apps, a JSON array of {"id", "name", "version"}.
	public static JSONArray fetchApps() throws Exception {
		// The delimiter \A matches only at the start of input, so next() returns the whole body as
		// one token. An error status makes openStream throw, so callers see a failed fetch as an
		// exception.
		return new JSONArray(new Scanner(new URL(SERVER + "/apps").openStream(), "UTF-8").useDelimiter("\\A").next());
	}

	private void showUpdate() {
		new AlertDialog.Builder(context).setTitle(R.string.atwupdate).setMessage(R.string.atwupdate_notice)
				.setPositiveButton(R.string.atwupdate_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String page = SERVER + "/apps/" + context.getString(R.string.appid);
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
					}
				}).setNegativeButton(R.string.atwupdate_nexttime, null).show();
	}
}
