/*
 * Process-wide stack of activities, reached through a lazily created singleton, so the app can
 * finish all of them at once.
 */
package com.fenreren.ctrl;

import android.app.Activity;

import java.util.Stack;

public class ActivityManager {
	private static ActivityManager instance;
	private Stack<Activity> activities = new Stack<Activity>();

	/**
	 * synchronized so that two threads calling at the same time can't each create their own
	 * instance.
	 */
	public static synchronized ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}
	/**
	 * Nothing here removes an activity that finishes by itself. It stays on the stack until
	 * popAllActivity runs.
	 */
	public void pushActivity(Activity activity) {
		activities.push(activity);
	}
	// Finishes and forgets every activity held, the newest first.
	public void popAllActivity() {
		while (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}
}
