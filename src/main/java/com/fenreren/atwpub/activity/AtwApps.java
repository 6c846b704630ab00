/*
 * Catalog screen that lists the server's apps in a grid and opens an app's page in a viewer on
 * tap. The adapter is built once over the apps list. load refills that list in place and then
 * notifies the adapter, so the adapter and the click handler always read the same entries. load
 * runs at start and again from the reload button. Each run hides the reload view and shows the
 * loading indicator until the background fetch reports back.
 */
package com.fenreren.atwpub.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.fenreren.atwpub.PubInterface;
import com.fenreren.bootswitch.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtwApps extends Activity {
	/**
	 * Created during construction on the UI thread, so the Runnable posted from the fetch thread
	 * runs there.
	 */
	private Handler handler = new Handler();
	private List<Map<String, String>> apps = new ArrayList<Map<String, String>>();
	private GridView appsgrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atwapps);
		appsgrid = (GridView) findViewById(R.id.appsgrid);
		appsgrid.setAdapter(new SimpleAdapter(this, apps, R.layout.atwappsitem, new String[]{"name"}, new int[]{R.id.softname}));
		appsgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes apps directly, which holds because the adapter shows that same
				// list. For example, tapping the entry with id 12 opens SERVER/apps/12.
				String page = PubInterface.SERVER + "/apps/" + apps.get(position).get("id");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
			}
		});
		findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load();
			}
		});
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		load();
	}

	// Fetches /apps off the UI thread; the grid shows them, or the reload view when it fails.
	private void load() {
		findViewById(R.id.reloadview).setVisibility(View.GONE);
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// Rows are collected in a separate list, so apps is only changed on the UI thread.
				// A failure midway throws the partial list away.
				List<Map<String, String>> fetched = new ArrayList<Map<String, String>>();
				try {
					JSONArray list = PubInterface.fetchApps();
					for (int i = 0; i < list.length(); i++) {
						Map<String, String> app = new HashMap<String, String>();
						app.put("id", list.getJSONObject(i).getString("id"));
						app.put("name", list.getJSONObject(i).getString("name"));
						fetched.add(app);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// null marks failure for the UI step. An empty catalog is a valid empty list,
					// so it shows an empty grid and not the reload view.
					fetched = null;
				}
				final List<Map<String, String>> result = fetched;
				handler.post(new Runnable() {
					public void run() {
						findViewById(R.id.loading).setVisibility(View.GONE);
						if (result == null) {
							findViewById(R.id.reloadview).setVisibility(View.VISIBLE);
							return;
						}
						// The contents are replaced rather than the list object, so the adapter
						// stays bound to the list it was given.
						apps.clear();
						apps.addAll(result);
						((SimpleAdapter) appsgrid.getAdapter()).notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
}
