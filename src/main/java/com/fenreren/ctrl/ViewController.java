/*
 * Static shortcuts: start an activity by class, and inflate a layout with no parent, so the root's
 * layout_ attributes from XML are not applied.
 */
package com.fenreren.ctrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

public class ViewController {
	public static void directTo(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}
	public static View inflate(Context context, int layout) {
		return LayoutInflater.from(context).inflate(layout, null);
	}
}
