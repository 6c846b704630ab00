/*
 * About screen that shows the installed versionName after a prefix string and closes on the back
 * button.
 */
package com.fenreren.atwpub.activity;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenreren.bootswitch.R;

public class AtwAbout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atwabout);
		try {
			// If the lookup fails, the version text keeps whatever the layout set, and the screen
			// still opens.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.appversion)).setText(getString(R.string.atwversion) + version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
