/*
 * Shows the information categories of one area in a list and lets the user change the area through
 * a drop-down. Area ids and names come from the area string array as id|name pairs, stored in two
 * index-aligned lists. Each fetch goes through LoadInfoAsyncTack: onPreExecute shows a progress
 * dialog and empties mInfoData, doInBackground requests GetInfoMain.aspx for an area id, and
 * onPostExecute parses the JSON into mInfoData, closes the dialog and refreshes the adapter. A new
 * fetch starts when the area changes, either from the drop-down or from a child activity's result;
 * tapping a row opens InfoListActivity.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordato.insuining.services.SyncHttp;
import com.nordato.insuining.spinner.AbstractSpinerAdapter;
import com.nordato.insuining.spinner.SpinerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the area label and the arrow button, and as the item listener
 * of SpinerPopWindow.
 */
public class InfoActivity extends Activity implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener{
	private TextView mTView;
	private Button bt_back;
	private Button bt_sendmsg;
	private ImageButton mBtnDropDown;
	private SpinerPopWindow mSpinerPopWindow;
	private ImageView movie;
	private View mRootView;

	private ListView infolv;
	/**
	 * Area names shown in the drop-down; index i here matches index i in areaId.
	 */
	private List<String> areaList = new ArrayList<String>();
	private List<String> areaId = new ArrayList<String>();
	/**
	 * The adapter reads this list directly, so it is changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> mInfoData = new ArrayList<HashMap<String, Object>>();

	private JSONObject jsonObject;
	private int retNum = 0;
	private SimpleAdapter adapter;
	private SyncHttp syncHttp;
	private int pos = 0;   //当前选中的区域下标
	private ProgressDialog progressDialog = null;

	public void onCreate(Bundle args) {
		super.onCreate(args);

		setContentView(R.layout.info_main);
		syncHttp = new SyncHttp();
		setupViews();
	}

	private void setupViews() {
		mRootView = findViewById(R.id.rootView);
		movie = (ImageView)findViewById(R.id.info_movie);
		mTView = (TextView) findViewById(R.id.tv_value);
		bt_back = (Button) findViewById(R.id.info_titlebar_back);
		bt_sendmsg = (Button) findViewById(R.id.bt_sendmsg);
		mBtnDropDown = (ImageButton) findViewById(R.id.bt_dropdown);
		infolv = (ListView) findViewById(R.id.info_list);
		
		mTView.setOnClickListener(this);
		mBtnDropDown.setOnClickListener(this);
		String[] areas = getResources().getStringArray(R.array.area);
		for(int i = 0 ; i < areas.length ; i++ ){
			// Splits on a literal bar, so "3|Name" gives id "3" and name "Name". Entries without
			// exactly two parts are skipped in both lists, which keeps them aligned.
			String temp[] = areas[i].split("[|]");
			if(temp.length == 2){
				areaId.add(temp[0]);
				areaList.add(temp[1]);
			}
		}
		
		bt_back.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				finish();
			}
		});
		bt_sendmsg.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				 Intent intent = new Intent(InfoActivity.this, SearchActivity.class);
				 intent.putExtra("tag", "info");
	             startActivity(intent);
			}
		});
		movie.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				 startActivity(new Intent(InfoActivity.this, MovieActivity.class));
			}
		});
		// Each row shows the category id, its title and its count in brackets, using the keys set
		// in updateAdapter.
		adapter = new SimpleAdapter(
				InfoActivity.this,
				mInfoData, R.layout.item_infomain,
				new String[] { "pid", "title","total"},
				new int[] { R.id.info_cid, R.id.info_title,R.id.info_total });
		
		infolv.setAdapter(adapter);
		
		infolv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> map = (HashMap<String, String>)infolv.getItemAtPosition(position);
				Intent intent = new Intent(InfoActivity.this,InfoListActivity.class);
				String pid = map.get("pid");
				// Rows with no pid are ignored.
				if(pid == null || pid.equals(""))
					return ;
				Log.e("pid", pid);
				Log.e("area", Integer.toString(pos));
				intent.putExtra("pid", pid);
				// Sends the selected index pos, not the area id from areaId.
				intent.putExtra("areaid", Integer.toString(pos));
				// Request code 0; any result comes back through onActivityResult.
				startActivityForResult(intent, 0); 
			}
		});
		//默认请求区域"0"的信息分类
		new LoadInfoAsyncTack().execute("0");
		
		mSpinerPopWindow = new SpinerPopWindow(InfoActivity.this);
		// Fills the drop-down with the area names and marks index 0 as selected.
		mSpinerPopWindow.refreshData(areaList, 0);
		mSpinerPopWindow.setItemListener(this);
		
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_value:
			showSpinWindow();
			break;
		case R.id.bt_dropdown:
			showSpinWindow();
			break;
		}
	}
	
	private void setArea(int pos) {
		if (pos >= 0 && pos <= areaList.size()) {

			String value = areaList.get(pos);

			mTView.setText(value);
		}
	}
	
	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		mSpinerPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mSpinerPopWindow.showAsDropDown(mTView);
	}
	
	/**
	 * 回调，选择区域之后重新获取数据
	 * */
	@Override
	public void onItemClick(int pos) {
		// pos is an index into areaList; the fetch sends the matching id, so choosing index 2
		// requests areaId.get(2).
		setArea(pos);
		this.pos = pos;
		new LoadInfoAsyncTack().execute(areaId.get(pos));
	}
	
	/**
     * 根据传入的区域id获取该区域下的信息分类
     * @param area  区域id
     * @return 
     * @throws Exception 
     */
	private String getSpecCatNews(String area) throws Exception {
		String jsonFile = null;
		try {
			// The area id goes in the query as area=<id>. On an exception jsonFile stays null, and
			// the task reports it as a connection failure.
			jsonFile = syncHttp.httpGet(Constant.Host_Domain + "GetInfoMain.aspx", "area="+area);
		} catch (Exception e) {
		}
		Log.e("jsonFile", jsonFile);
		return jsonFile;
	}
	
	/**
	 * Expects ret, a comma-separated total string, and data.infolist. The i-th count belongs to
	 * the i-th list item, so a total of "5,12" shows "(5)" on the first row and "(12)" on the
	 * second.
	 */
	private void updateAdapter(String result) {
		try {
			jsonObject = new JSONObject(result);
			retNum = jsonObject.getInt("ret");
			String retTotal = jsonObject.getString("total");
			if (retNum > 0) {
				JSONObject dataJsonObject = jsonObject.getJSONObject("data");
				String[] totalArray = retTotal.split(",");  
				JSONArray newslistArray = dataJsonObject.getJSONArray("infolist");
				for (int i = 0; i < newslistArray.length(); i++) {
					JSONObject newsObject = (JSONObject) newslistArray.opt(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("pid", newsObject.getString("id"));
					hashMap.put("title", newsObject.getString("title"));
					// If total has fewer counts than the list has items, the index fails, the
					// catch shows the load-failed toast, and only the rows added so far remain.
					hashMap.put("total","(" + totalArray[i] + ")");
					mInfoData.add(hashMap);
				}
				
			} else {
				Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("e", e.toString()); 
			Toast.makeText(this, "加载失败 请稍后再试！", Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 carries the chosen area as an index string in the "area" extra; it is
		// converted into an id through areaId.
		if(1 == resultCode){
        	pos = Integer.valueOf(data.getExtras().getString("area"));
			setArea(pos);
			new LoadInfoAsyncTack().execute(areaId.get(pos));
        }
		super.onActivityResult(requestCode, resultCode, data);
	} 
	/**
	 * 创建异步任务请求数据
	 */
	private class LoadInfoAsyncTack extends AsyncTask<Object, Integer, String> {
		String db = null;

		@Override
		protected void onPreExecute() { 
			progressDialog = ProgressDialog.show(InfoActivity.this,"请稍等...", "获取数据中...", true);
			// Cleared before each fetch, so the list shows only the latest area's categories.
			mInfoData.clear();
			super.onPreExecute();
		} 

		@Override 
		protected String doInBackground(Object... params) { 
			try {
				db = getSpecCatNews((String) params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return db;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.equals("")) {
				try {
					updateAdapter(result);
				} catch (Exception e) {
					Toast.makeText(InfoActivity.this, "数据更新发生错误  请稍后再试！",Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(InfoActivity.this, "连接网络失败 请检查网络链接!",Toast.LENGTH_SHORT).show();
			}

			// Runs on both branches, so the dialog closes and the list redraws even after a
			// failure.
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();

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
}
