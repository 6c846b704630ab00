/*
 * Feedback form that checks the message is not blank, then posts it with the app id and the
 * optional contact as a URL-encoded form. It reports the outcome in a toast. The background send
 * hands its result back through the handler. Only a 200 reply closes the screen, so after a
 * failure the typed text stays and the user can press send again.
 */
package com.fenreren.atwpub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenreren.atwpub.PubInterface;
import com.fenreren.bootswitch.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AtwFeedBack extends Activity {
	/**
	 * Created on the UI thread, so the result toast and finish() run there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atwfeedback);
		findViewById(R.id.fbBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = ((EditText) findViewById(R.id.fbcontent)).getText().toString().trim();
				String contact = ((EditText) findViewById(R.id.fbuser)).getText().toString().trim();
				// Both fields are trimmed first, so content of only spaces counts as empty. An
				// empty contact is still sent, as contact= with no value.
				if (content.length() == 0) {
					Toast.makeText(AtwFeedBack.this, R.string.atwfeedback_input_format, Toast.LENGTH_SHORT).show();
				} else {
					send(content, contact);
				}
			}
		});
	}

	// POSTs the feedback off the UI thread; the screen closes once the server has stored it.
	private void send(final String content, final String contact) {
		final String appid = getString(R.string.appid);
		new Thread() {
			@Override
			public void run() {
				boolean sent = false;
				try {
					// Any exception, or any status other than 200, leaves sent false.
					HttpURLConnection conn = (HttpURLConnection) new URL(PubInterface.SERVER + "/feedback").openConnection();
					// Enabling output makes the connection send the form as a POST body.
					conn.setDoOutput(true);
					String form = "appid=" + URLEncoder.encode(appid, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8")
							+ "&contact=" + URLEncoder.encode(contact, "UTF-8");
					conn.getOutputStream().write(form.getBytes("UTF-8"));
					sent = conn.getResponseCode() == 200;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = sent;
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(AtwFeedBack.this, success ? R.string.atwfeedback_success : R.string.atwload_fail, Toast.LENGTH_SHORT).show();
						if (success) {
							finish();
						}
					}
				});
			}
		}.start();
	}
}
