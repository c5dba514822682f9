/*
 * Hosts the app's three tabs (home, news, photos) in a TabActivity and publishes the tab host and
 * two tab indicators through Constant for other screens. After adding the tabs, onCreate builds a
 * worker thread in init and starts it; the thread checks for updates and starts or stops push work
 * according to the set_push preference, then loops until onDestroy quits its Looper.
 */
package com.nordato.insuining;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.example.Utils;
import com.nordato.insuining.services.UpdateManager;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	private Thread thread;
	/**
	 * volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile Looper looper;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// the old screens are this host's tabs; HomeActivity's grid switches them through Constant
		for (int id : new int[]{R.id.top_bg, R.id.fragment_content, R.id.bnb_bottom}) findViewById(id).setVisibility(View.GONE);
		Constant.tabHost = getTabHost();
		Constant.tabHost.setVisibility(View.VISIBLE);
		addTab("First", "首页", HomeActivity.class);
		Constant.tab_second = addTab("Second", "新闻", NewsActivity.class);
		Constant.tab_third = addTab("Third", "图片", PhotoActivity.class);
		// init must run before thread.start, since init is what assigns thread.
		init();
		thread.start();
	}

	/**
	 * Uses a plain centered TextView as the indicator and returns it so callers can keep a handle
	 * to that tab's label view.
	 */
	private View addTab(String tag, String label, Class<?> screen) {
		TextView indicator = new TextView(this);
		indicator.setText(label);
		indicator.setGravity(Gravity.CENTER);
		indicator.setPadding(0, 24, 0, 24);
		Constant.tabHost.addTab(Constant.tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, screen)));
		return indicator;
	}

	protected void init(){
		// Read once on the UI thread and captured as final, so a preference change takes effect
		// only the next time init runs.
		final boolean  set_push = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("set_push", true);
		thread = new Thread(){
			@Override
			public void run(){
				// Gives the thread its own Looper so update and push calls can create Handlers on
				// it. Looper.loop() returns once onDestroy quits the looper, which ends the thread.
				Looper.prepare();  	
				looper = Looper.myLooper();
				UpdateManager update=new UpdateManager(MainActivity.this);
				try {
					update.checkUpdate(false);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				//推送
				if (set_push)
				{
					PushManager.startWork(getApplicationContext(),
							0,
							Utils.getMetaValue(MainActivity.this, "api_key"));
					List<String> tags = Utils.getTagsList("测试");
					PushManager.setTags(getApplicationContext(), tags);
					Log.i("push", "startwork");
				}
				else{
					PushManager.stopWork(getApplicationContext());
					Log.i("push", "stopwork");
				}
				
				Looper.loop();
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// looper is still null if the thread has not yet reached Looper.prepare, and then nothing
		// is quit.
		if (looper != null) {
			looper.quit();
		}
	}
	
}
