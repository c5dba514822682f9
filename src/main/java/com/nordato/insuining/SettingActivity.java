/*
 * Builds the settings screen from a preference XML resource and reacts to taps on four
 * preferences: clearing the file and web-view caches, turning push on or off, opening a promotion
 * page in WebViewCommonActivity, and checking for an app update. The summaries show the app
 * version and the size of the cache folder, recomputed on each resume. Cache clearing and the
 * update check run on a worker thread kept in the thread field.
 */
package com.nordato.insuining;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CacheManager;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.baidu.push.example.Utils;
import com.nordato.insuining.lazyload.FileCache;
import com.nordato.insuining.services.UpdateManager;

import java.io.File;
import java.io.IOException;

public class SettingActivity extends PreferenceActivity {

	private Preference set_version, clear_cache,market;
	private CheckBoxPreference set_push;
	/**
	 * Holds the latest worker thread; starting a new cache clear interrupts the previous one
	 * first.
	 */
	private Thread thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		addPreferencesFromResource(R.xml.setting);

        PackageManager manager = getPackageManager();
        clear_cache = findPreference("set_clearcache");
        set_push = (CheckBoxPreference) findPreference("set_push");
        set_version = findPreference("set_version");
        market = findPreference("market");
        try {
            String version = manager.getPackageInfo("com.nordato.insuining", 0).versionName;
            set_version.setSummary("当前版本号: V" + version);
            // The size is in kilobytes, rounded down by getFolderSize.
            long prSize = getFolderSize(FileCache.cacheDir);
            clear_cache.setSummary("当前缓存文件大小：" + prSize + "KB");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onResume() {
        // Recomputed here so the summary reflects files written while another screen was in front.
        try {
            long prSize = getFolderSize(FileCache.cacheDir);
            clear_cache.setSummary("当前缓存文件大小：" + prSize + "KB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
		StatService.onResume(this);
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference == clear_cache) {
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
			// Clears the app's file cache. It then deletes each entry directly inside the web-view
			// cache directory, followed by the directory itself and the two web-view databases.
			thread = new Thread() {
				public void run() {
					FileCache.clear();
					
					File cacheDir = CacheManager.getCacheFileBaseDir();  
                    if (cacheDir != null && cacheDir.exists()&& cacheDir.isDirectory()) {    
                          for (File item : cacheDir.listFiles()) {    
                                //webView缓存文件    
                               item.delete();   
                        }    
                        cacheDir.delete();
                    }    
                    deleteDatabase("webview.db");    
                    deleteDatabase("webviewCache.db");    
					
					
				}
			};
			thread.start();
			try {
				// The summary is set to 0KB right after the thread starts, without waiting for it
				// to finish.
				clear_cache.setSummary("当前缓存文件大小：0KB");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(this, "缓存已经删除", Toast.LENGTH_SHORT).show();
		} else if (preference == set_push) {
			// When unchecked, push is stopped; when checked, it is started with the api_key
			// meta-data value.
			if (!set_push.isChecked()) {
				PushManager.stopWork(getApplicationContext());
				Log.e("push", "stopwork");
			} else {
				PushManager.startWork(getApplicationContext(),
						0,
						Utils.getMetaValue(getApplicationContext(), "api_key"));
				Log.e("push", "startwork");
			}
		} else if (preference == market) {
            Intent intent = new Intent(this, WebViewCommonActivity.class);
            intent.putExtra("intent", "http://app.portal.example/view/market.html");
            intent.putExtra("title", "市场推广");
            startActivity(intent);
		} else if (preference == set_version) {
            thread = new Thread() {
                public void run() {
                    // 子线程中需要Looper才能使用Handler/Toast
                    Looper.prepare();
                    UpdateManager um = new UpdateManager(SettingActivity.this);
                    try {
                        um.checkUpdate(true);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // loop blocks to process the messages queued by the update check, so this
                    // thread does not end on its own.
                    Looper.loop();

                }
            };
            thread.start();
        }
        // Returning false leaves any further handling of the click to the framework.
        return false;
    }
	
	/**
	 * Adds the lengths of the files in folder and the result of a recursive call for each
	 * subfolder, then integer-divides the total by 1024; two files of 1500 and 600 bytes give 2100
	 * / 1024 = 2.
	 */
	public static long getFolderSize(File folder) throws Exception {
		long size = 0;
         File[] fileList = folder.listFiles();
         for(int i = 0;i<fileList.length;i++)
         {
                if(fileList[i].isDirectory())
                {
                       size = size + getFolderSize(fileList[i]);
                }else{
                       size = size + fileList[i].length();
                }
         }
        return size/1024;
     }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press is consumed on key-down and finishes the screen.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	public void onPause() {
		// Reports the pause to the statistics library.
		super.onPause();
		StatService.onPause(this);
	}
}
