/*
 * Plays a video whose address is fetched from the server by id. onCreate reads the "id" extra,
 * locks the screen to landscape, attaches a MediaController to the VideoView and starts a
 * Connection task with the query "id=<id>". The task runs getDetail on a background thread, which
 * does an HTTP GET on GetVideoDetail.ashx under Constant.Host_Domain, and takes the whole response
 * body as the video URI. On success it starts playback on the UI thread, otherwise it shows a
 * toast. setVideoViewLayoutParams switches the VideoView between filling its parent and a centred
 * box.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.nordato.insuining.services.SyncHttp;

public class VideoDetailActivity extends Activity {
	VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the starting intent carries no extras, so callers must
		// always pass "id".
		String id = bundle.getString("id");

		setContentView(R.layout.video_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 强制为横屏
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		// The id is appended as-is, e.g. id 42 gives the query "id=42".
		new Connection().execute("id=" + id);
	}

	private String getDetail(String query) throws Exception {
		String url = Constant.Host_Domain + "aspx/GetVideoDetail.ashx";
		SyncHttp syncHttp = new SyncHttp();
		return syncHttp.httpGet(url, query);
	}

	/**
	 * Type 1 pins the view to all four parent edges; any other value sizes it to the screen minus
	 * 50 px in each dimension, e.g. a 1280x720 display gives a centred 1230x670 box.
	 */
	public void setVideoViewLayoutParams(int paramsType) {
		if (1 == paramsType) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			videoView.setLayoutParams(params);
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels - 50;
			int width = dm.widthPixels - 50;
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					width, height);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(params1);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private class Connection extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null unless getDetail returns normally, so a thrown exception reaches
		 * onPostExecute as a null result.
		 */
		String retStr = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				retStr = getDetail(params[0]);
			} catch (Exception e) {
				// 失败时返回null，由onPostExecute提示
			}
			return retStr;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			// Any non-null body is taken whole as the video URI; only a null result from a failed
			// request leads to the toast.
			if (result != null) {
				Uri uri = Uri.parse(result);
				Log.e("res", result);
				videoView.setVideoURI(uri);
				videoView.start();
			} else {
				Toast.makeText(VideoDetailActivity.this, "连接网络失败",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

}
