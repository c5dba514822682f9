/*
 * Shows the pictures of one photo item in a horizontal gallery, along with its title, the picture
 * count and the current position. onCreate reads the aid and cid extras, binds an adapter over
 * mNewsData and starts a Connection task. The task's background step calls getDetail, which
 * fetches the detail JSON, splits the picture list and fills mNewsData, arrGallery and title.
 * onPostExecute then sets the texts and refreshes the adapter.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordato.insuining.custom.CustomPhotoGalleryAdapter;
import com.nordato.insuining.services.SyncHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoGallery extends Activity {
	private Gallery mGallery;
	private Button photo_back;
	private TextView txt_title;
	private TextView txt_total;
	private TextView txt_index;

	private CustomPhotoGalleryAdapter photoAdapter;

	private List<HashMap<String, Object>> mNewsData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Picture entries split from the detail's Content string, one per gallery item.
	 */
	private String[] arrGallery;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photo_gallery);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		final String aid = bundle.getString("aid");
		final String cid = bundle.getString("cid");

		mGallery = (Gallery) this.findViewById(R.id.gly_images);
		txt_title = (TextView) this.findViewById(R.id.title_pic);
		txt_total = (TextView) this.findViewById(R.id.index_total);
		txt_index = (TextView) this.findViewById(R.id.index_now);
		photo_back = (Button) this.findViewById(R.id.photo_back);

		photoAdapter = new CustomPhotoGalleryAdapter(this, mNewsData);
		mGallery.setAdapter(photoAdapter);

		// The whole query string is built here and passed as the single task parameter, for
		// example aid=12&cid=5.
		new Connection().execute(new String[]{"aid=" + aid + "&cid=" + cid});
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Gallery positions are zero-based, so the first picture shows as 1.
                    txt_index.setText(Integer.toString(position + 1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //not implement
            }
		});

		photo_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoGallery.this.finish();
			}
		});
	}

	/**
	 * The id parameter is the full query string, not a bare id. Only a ret of 0 is accepted, and
	 * only the first newsdata entry is read, so "a.jpg|b.jpg" yields two gallery items. Malformed
	 * JSON throws, and the task catches it.
	 */
	private String getDetail(String id) throws Exception {
		SyncHttp s = new SyncHttp();
        String jsonFile = s.httpGet(Constant.Host_Domain + "GetPhotoDetail.aspx", id);
		if (jsonFile != null) {
			final JSONObject jsonObject = new JSONObject(jsonFile);
			final int retNum = jsonObject.getInt("ret");
			if (retNum == 0) {
				final JSONObject newsDataObject = jsonObject.getJSONObject("data");
				final JSONArray newsdataarray = newsDataObject.getJSONArray("newsdata");
				final JSONObject infoObject = (JSONObject) newsdataarray.opt(0);
					// The pipe is escaped because split takes a regular expression, and a bare |
					// would match the empty string.
					arrGallery = infoObject.getString("Content").split("\\|");
					title = infoObject.getString("title");

				for (int i = 0; i < arrGallery.length; i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("gallery_item_pic", arrGallery[i]);
					mNewsData.add(item);
				}

			}
		}
		return jsonFile;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the statistics library.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private class Connection extends AsyncTask<String, Integer, String> {
		String retStr = null;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			try {
				retStr = getDetail(params[0]);
			} catch (Exception e) {
				// 失败时返回null，由onPostExecute提示
				e.printStackTrace();
			}
			return retStr;
		}

		protected void onProgressUpdate(Integer... values) {
		}

		/**
		 * A nonnull response alone does not count as success; the parsed picture list must also
		 * exist.
		 */
		protected void onPostExecute(String results) {
			// arrGallery stays null when ret is not 0.
			if (results != null && arrGallery != null) {
				txt_title.setText(title);
				txt_total.setText(Integer.toString(arrGallery.length));
				photoAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(PhotoGallery.this, "连接网络失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
