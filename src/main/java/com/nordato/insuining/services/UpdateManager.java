/*
 * Fetches version info through SyncHttp on the calling thread, so checkUpdate must run off the
 * main thread. It then posts the outcome to the main thread to show the update dialog or, for a
 * manual check, an up-to-date toast. Missing or unparsable version info is reported as
 * IOException, and the context must be an Activity for the dialog.
 */
package com.nordato.insuining.services;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nordato.insuining.app.Constant;
import com.nordato.insuining.library.util.SettingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 检查更新：读取服务器的版本信息，有新版本时提示下载
 */
public class UpdateManager {
	private final Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * @param isShowToast 用户手动检查时为 true，已是最新版本时给出提示
	 */
	public void checkUpdate(final boolean isShowToast) throws IOException {
		String json = new SyncHttp().httpGet(Constant.UPDATE_URL, "");
		if (json == null) throw new IOException("no version info");
		final JSONObject version;
		try {
			// Takes the first entry of the version array under response.
			version = new JSONObject(json).getJSONObject("response").getJSONArray("version").getJSONObject(0);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		// optInt and optString give 0 and an empty string for missing fields instead of throwing.
		final boolean needUpdate = SettingUtil.isNeedUpdate(mContext, version.optInt("versionCode"), version.optString("versionName"));
		// The dialog and the toast must be shown on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (needUpdate) {
					SettingUtil.showUpdateDialog((Activity) mContext, version.optString("content"), version.optString("url"));
				} else if (isShowToast) {
					Toast.makeText(mContext, "当前版本为最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
