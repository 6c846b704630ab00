/*
 * Lists the apps that start at boot and lets the user switch each one's boot start on or off
 * through a root shell. onCreate builds the list and a main-thread handler, then processThread
 * shows a progress dialog and starts a thread. That thread probes for root with su, loads the app
 * list through AppManager, and messages the handler. The handler swaps in the list, refreshes it,
 * shows notices and dismisses the dialog. Toggling a row runs pm enable or disable lines from
 * pmCommand in a su shell on a worker thread, then records the change through AppInfoDAO.
 */
package com.fenreren.bootswitch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenreren.atwpub.PubInterface;
import com.fenreren.atwpub.PubUtils;
import com.fenreren.atwpub.activity.AtwAbout;
import com.fenreren.atwpub.activity.AtwApps;
import com.fenreren.atwpub.activity.AtwFeedBack;
import com.fenreren.bean.AppInfo;
import com.fenreren.ctrl.ActivityManager;
import com.fenreren.ctrl.ViewController;
import com.fenreren.util.AppInfoDAO;
import com.fenreren.util.AppManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * isRoot and loaded are written by the loader thread before it sends its message, and are read by
 * the handler on the UI thread after that message arrives.
 */
public class Home extends Activity{
	/**
	 * Rows shown by the adapter; it starts empty, so getCount is 0 until the handler replaces it.
	 */
	private List<AppInfo> autoapps=new ArrayList<AppInfo>();
	// The loader thread's result, null if it could not be read; the handler shows it.
	private List<AppInfo> loaded;
	private ImageButton atwheadi;
	private ListView listView;
	private ListBAdapter badapter;
	private Handler handler;
	private AppManager mapp=new AppManager(this);
	private ProgressDialog loadpd;
	/**
	 * Toggle states parallel to autoapps by position, filled lazily in getView.
	 */
	private List<AppStatus> list=new ArrayList<AppStatus>();
	/**
	 * Su process of the latest enable or disable thread; each such thread overwrites it.
	 */
	private Process process;
	private Boolean isRoot =false;
	/**
	 * Toggle state is kept outside the recycled row views, so a reused view shows the state of the
	 * position it is bound to now.
	 */
	class AppStatus {
		public final static int TYPE_CHECKED = 1;
		public final static int TYPE_NOCHECKED = 0;
		int type;
		public AppStatus(int type) {
			this.type = type;
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		ActivityManager.getScreenManager().pushActivity(this);
		new PubInterface(this).startInnerWork();
		PubUtils.isiamim(this);
		atwheadi=findViewById(R.id.atwheadi);
		// The header image opens the same options menu that onCreateOptionsMenu inflates.
		atwheadi.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		openOptionsMenu();
        	}
        });
		listView = findViewById(R.id.itemlist);
		listView.setDividerHeight(1);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		listView.setCacheColorHint(0);
		listView.setVerticalScrollBarEnabled(false);
		badapter=new ListBAdapter();
		listView.setAdapter(badapter);
		// Created on the UI thread, so handleMessage runs there; it must exist before
		// processThread starts the thread that sends to it.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The loaded list replaces the shown one here, on the UI thread, together with the
				// notification, so no layout pass sees a count that the list view was not told of.
				if (loaded!=null){
					autoapps=loaded;
				}
				badapter.notifyDataSetChanged();
				if (!isRoot){
					Toast.makeText(Home.this,"本机没有Root!\n如需继续使用本功能请自行Root!",Toast.LENGTH_SHORT).show();
				}
				// An empty result still refreshes the list and dismisses the dialog; it only adds
				// a notice. A list that could not be read says so instead.
				if (loaded==null){
					Toast.makeText(Home.this,"读取开机自启动程序列表失败",Toast.LENGTH_SHORT).show();
				}else if (autoapps.size()==0){
					Toast.makeText(Home.this,"你的手机上没找到任何开机自启动的程序",Toast.LENGTH_SHORT).show();
				}
				loadpd.dismiss();
			}
			
		};
		processThread();
	}
	/**
	 * Time of the last back press; starting at 0 makes the first press show the hint.
	 */
	private long exitTime = 0l;  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two-press exit: a press at 10000 ms stores that time, a second press at 11500 ms
            // (1500 ≤ 2000) exits, one at 12500 ms shows the hint again; super is skipped, so back
            // never finishes the activity by default.
            if (System.currentTimeMillis() - exitTime > 2000) { 
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();  
                exitTime = System.currentTimeMillis();  
            } else {  
            	PubUtils.exitSystem(Home.this);
            }
            return false;   
        }
        return super.onKeyDown(keyCode, event); 
    } 
	//starting Option Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.atwmenu,menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Any item id, including unknown ones, returns true; only logout ends the app here.
		switch(item.getItemId()){
		case R.id.share:
			Intent intent=new Intent(Intent.ACTION_SEND);    
	        intent.setType("text/plain");  
	        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.atwshare));  
	        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name)+" http://www.apps.example/apps/11");   
	        startActivity(Intent.createChooser(intent, getTitle())); 
			break;
		case R.id.atwapps:
			ViewController.directTo(this, AtwApps.class);
			break;
		case R.id.feedback:
			ViewController.directTo(this, AtwFeedBack.class);
			break;
		case R.id.about:
			ViewController.directTo(this, AtwAbout.class);
			break;
		case R.id.logout:
			PubUtils.exitSystem(this);
			break;
		}
		return true;
	}
	//stop Option Menu
	//监听Activity销毁
	@Override
	public void onDestroy() {
		super.onDestroy();
		// writeFile must run before System.exit below, which ends the process. The process ends
		// only when Home is finishing, not when it is recreated for a configuration change.
		try {
			mapp.writeFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (isFinishing()){
			System.exit(0);
		}
	}
	/**
	 * The dialog is shown on the UI thread before the worker starts and is dismissed only by the
	 * handler.
	 */
	private void processThread(){
        loadpd = ProgressDialog.show(Home.this, "请稍候", "数据正在加载中…");
        new Thread(){
        	@Override
            public void run() {
                // Runs a su shell and waits for it to exit, off the UI thread. isRoot must be set
                // before rows are drawn, because getView disables every toggle when it is false.
                if (isRooted()){
                    isRoot=true;
                }
                initData();
                handler.sendEmptyMessage(0);
            }
        }.start();
	}
	/**
	 * On IOException, loaded keeps its null default, so the handler reports a read failure instead
	 * of an empty list.
	 */
	private void initData() {
		try {
			loaded=mapp.auto_apps();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	// Root判断 
	public DataInputStream Terminal(String command) throws Exception {
		Process process = Runtime.getRuntime().exec("su"); //切换到root帐号
		DataOutputStream DOPS = new DataOutputStream(process.getOutputStream()); 
		final DataInputStream DIPS = new DataInputStream(process.getInputStream()); 
        DOPS.writeBytes(command + "\n"); 
        DOPS.flush(); 
        DOPS.writeBytes("exit\n"); 
        DOPS.flush(); 
        process.waitFor(); 
        return DIPS;
	}
	/**
	 * True only when listing /data/ as su yields at least one line; a failed su or an exception
	 * leaves it false.
	 */
	public boolean isRooted(){
		DataInputStream is;
		boolean isrooted=false;
		try {
			is = Terminal("ls /data/");
			String tempString= is.readLine();
			if (tempString!=null){
				isrooted=true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return isrooted;
	}
	//listItemStart
	private class ListBAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return autoapps.size();
		}
		@Override
		public Object getItem(int item) {
			return item;
		}
		@Override
		public long getItemId(int itemid) {
			return itemid;
		}
		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			// A fresh holder is made for a new view; a recycled view reuses its tagged holder, but
			// the three lookups below still run on every bind.
			ViewHolder viewHolder = new ViewHolder(); 
			if (convertView == null) {
				convertView = ViewController.inflate(Home.this,R.layout.bitem);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.icon=convertView.findViewById(R.id.icon);
			viewHolder.name=convertView.findViewById(R.id.name);
			viewHolder.swit=convertView.findViewById(R.id.swit);
			AppInfo appinfo=autoapps.get(position);
			viewHolder.icon.setImageDrawable(appinfo.getIcon());
			viewHolder.name.setText(appinfo.getAppLabel());
			final String apppkgname=autoapps.get(position).getPkgName();
			// An app whose getAuto() is 0 is shown with its toggle on (TYPE_CHECKED).
			// list holds one status per position, made at its first bind and kept for its toggle.
			while (list.size()<=position){
				// Filling uses list.size() as the index, so entries are added in order: a first
				// bind of position 3 with an empty list adds statuses for 0, 1, 2 and 3.
				list.add(new AppStatus(autoapps.get(list.size()).getAuto()==0 ? AppStatus.TYPE_CHECKED : AppStatus.TYPE_NOCHECKED));
			}
			// Without root every toggle is disabled and cannot be changed.
			if (!isRoot){
				viewHolder.swit.setEnabled(false);
			}
			// Each listener captures the position and package of this bind, records the new state
			// in list, then starts the shell change.
			class checkListener implements CompoundButton.OnCheckedChangeListener{
				public void onCheckedChanged(CompoundButton buttonView,boolean ischecked){
					if (ischecked) {  
						list.get(position).type = AppStatus.TYPE_CHECKED; 
						openAutoStartApp(apppkgname);
					}else{
						list.get(position).type = AppStatus.TYPE_NOCHECKED; 
						closeAutoStartApp(apppkgname);
					}
				}
			}
			if (list.get(position).type
	                   == AppStatus.TYPE_CHECKED) {
				// The old listener, possibly from another position on a recycled view, is removed
				// first so setChecked does not fire it and run a pm command; a listener for this
				// position is attached afterwards.
				viewHolder.swit.setOnCheckedChangeListener(null);     
				viewHolder.swit.setChecked(true); 
				viewHolder.swit.setOnCheckedChangeListener(new checkListener()); 
			}else{
				viewHolder.swit.setOnCheckedChangeListener(null);     
				viewHolder.swit.setChecked(false); 
				viewHolder.swit.setOnCheckedChangeListener(new checkListener()); 
			}
			return convertView;
		}
		public class ViewHolder {
			public ImageView icon;
			public TextView name;
			public ToggleButton swit;
		}
	}
	//listItemEnd
	//自启动控制
	/**
	 * pm takes components (package/class): one "pm disable|enable" line for each of the app's
	 * receivers of the boot broadcast.
	 */
	private String pmCommand(String action, String appPackageName) {
		String command="";
		// setPackage limits the query to receivers in that one package.
		for (ResolveInfo boot : getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(appPackageName), PackageManager.GET_DISABLED_COMPONENTS)){
			command+="pm " + action + " " + appPackageName + "/" + boot.activityInfo.name + "\n";
		}
		return command;
	}
	/**
	 * 关闭自启动
	 */
	public void closeAutoStartApp(final String appPackageName) {
		final ProgressDialog progressDialog=ProgressDialog.show(Home.this, null, "正在禁止开机启动项，请等待...");
		final AppInfoDAO auto_app=new AppInfoDAO(this);
		new Thread(){
			@Override
			public void run() {
				DataOutputStream os=null;
				process=null;
				try {
					process = Runtime.getRuntime().exec("su");
					os=new DataOutputStream(process.getOutputStream());  
					os.flush();
					String command=pmCommand("disable", appPackageName);
					os.writeBytes(command);        
					os.writeBytes("exit\n");  
					os.flush();  
					// Closing stdin after exit lets the shell finish reading; waitFor then blocks
					// until it ends.
					os.close();  
					Thread.sleep(1000);
					process.waitFor();
					process.destroy();
					// Reached only when no earlier step threw, so a failed su leaves the stored
					// record unchanged.
					auto_app.ForbidApp(appPackageName);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}  
			}
		}.start();
	}
	/**
	 * 打开自启动
	 * @param appPackageName
	 */
	public void openAutoStartApp(final String appPackageName) {
		final ProgressDialog progressDialog=ProgressDialog.show(Home.this, null, "正在恢复开机启动项，请等待...");
		final AppInfoDAO auto_app=new AppInfoDAO(this);
		new Thread(){
			@Override
			public void run() {
				DataOutputStream os=null;
				process=null;
				try {
					process = Runtime.getRuntime().exec("su");
					os=new DataOutputStream(process.getOutputStream());  
					os.flush();
					String command=pmCommand("enable", appPackageName);
					os.writeBytes(command);        
					os.writeBytes("exit\n");  
					os.flush();  
					os.close();  
					Thread.sleep(1000);
					process.waitFor();
					process.destroy();
					auto_app.StartApp(appPackageName);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					progressDialog.dismiss();
				}
			}
		}.start();
		
	}
}
