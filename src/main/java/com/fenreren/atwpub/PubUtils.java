/*
 * Two static helpers: one finishes every activity registered with ActivityManager, and one tells
 * whether the running package lies under com.fenreren.
 */
package com.fenreren.atwpub;

import android.app.Activity;

import com.fenreren.ctrl.ActivityManager;

public class PubUtils {
	// Finishes every activity that ActivityManager holds; their own onDestroy does the rest.
	public static void exitSystem(Activity activity) {
		ActivityManager.getScreenManager().popAllActivity();
	}
	// Whether the running app is one of this maker's own.
	public static boolean isiamim(Activity activity) {
		// The prefix includes the trailing dot, so a package named just com.fenreren does not
		// match.
		return activity.getPackageName().startsWith("com.fenreren.");
	}
}
