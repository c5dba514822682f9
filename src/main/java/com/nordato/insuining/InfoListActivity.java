/*
 * Lists entries fetched from GetInfoList.aspx for one area and pid, lets the user switch area from
 * a popup, and dials an entry's number when it is tapped. setupViews parses the area resource into
 * parallel id and name lists and starts the first load; each later load comes from the popup's
 * onItemClick. LoadInfoAsyncTack clears mInfoData, fetches off the UI thread through
 * getSpecCatNews, refills mInfoData in updateAdapter and then notifies the SimpleAdapter. The back
 * button hands the selected area index back to the caller.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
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

public class InfoListActivity extends Activity implements View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener{
	private TextView mTView;
	private SpinerPopWindow mSpinerPopWindow;
	private ImageButton mBtnDropDown;
	/**
	 * areaList and areaId are filled in step from the area resource, so one index gives both a
	 * name and its server id; area holds that index as a string.
	 */
	private List<String> areaList = new ArrayList<String>();
	private List<String> areaId = new ArrayList<String>();
	private View mRootView;
	private String area,pid;
	private Button bt_back,bt_sendmsg;
	private SimpleAdapter adapter;
	private ListView infolv;
	private JSONObject jsonObject;
	private SyncHttp s;
	private List<HashMap<String, Object>> mInfoData = new ArrayList<HashMap<String, Object>>();
	private int retNum = 0;
	private ProgressDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
	    Bundle bundle = intent.getExtras();
	    // Both extras must be present, since areaid is parsed as an int index into areaId in
	    // setupViews.
	    this.pid = bundle.getString("pid");
	    this.area = bundle.getString("areaid");
		setContentView(R.layout.info_list);
		s  = new SyncHttp();
		setupViews();
	}
	private void setupViews(){
		mRootView = findViewById(R.id.rootView);
		mTView = (TextView) findViewById(R.id.tv_value);
		bt_back=(Button)findViewById(R.id.info_titlebar_back);
		bt_sendmsg=(Button)findViewById(R.id.bt_sendmsg);
		mBtnDropDown = (ImageButton) findViewById(R.id.bt_dropdown);
		infolv=(ListView)findViewById(R.id.info_list);
		
		mTView.setOnClickListener(this);
		mBtnDropDown.setOnClickListener(this);
		String[] areas=getResources().getStringArray(R.array.area);
		for(int i=0;i<areas.length;i++)      
	    {  
			// "[|]" matches a literal pipe, so an entry "id|name" splits into two parts; entries
			// without exactly one pipe are skipped, which shifts the indices of the entries after
			// them.
			String[] temp=areas[i].split("[|]");
			if(temp.length==2){
				areaId.add(temp[0]);
				areaList.add(temp[1]);
			}
	    }
		
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent data = new Intent();// 创建新的Intent作为返回值
				// 将结果封装到Intent中
				data.putExtra("area", area);
				// The result carries area as the index string last selected, from the intent or
				// the popup, not the server id, with result code 1.
				setResult(1, data); // 设置返回值
				finish();// 结束当前的Activity，将程序焦点返回给前一个Activity
			}
		});
		bt_sendmsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(InfoListActivity.this,SearchActivity.class);
			    intent.putExtra("tag", "info");
				startActivity(intent);
			}
		});
		adapter = new SimpleAdapter(this,mInfoData, R.layout.item_infolist,
				new String[] {"title","tel","addr" },
				new int[] {R.id.info_title,R.id.info_tel,R.id.info_addr});
		infolv.setAdapter(adapter);
		infolv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are stored as HashMap<String, Object>; the cast to String values holds
				// because every value updateAdapter puts in is a String.
				HashMap<String, String> map = (HashMap<String, String>) infolv
						.getItemAtPosition(position);
				// Rows with a missing or blank tel do nothing, so the dialer never opens with an
				// empty number.
				if(map.get("tel")!=null && !"".equals(map.get("tel").trim())){
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:"+map.get("tel")));
					startActivityForResult(intent, 0);
				}
			}
			
		});
		// The first load and the shown label both use the intent's index, so the label matches the
		// list before the user picks anything.
		new LoadInfoAsyncTack().execute(areaId.get(Integer.parseInt(this.area)),this.pid);
		setArea(Integer.parseInt(this.area));
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(areaList, 0);
		mSpinerPopWindow.setItemListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_value:
			showSpinWindow();
			break;
		case R.id.bt_dropdown:
			showSpinWindow();
			break;
		}
	}
	private void setArea(int pos)
	{
		if (pos >= 0 && pos < areaList.size())
		{
			String value = areaList.get(pos);
			mTView.setText(value);
		}
	}
	private void showSpinWindow()
	{
		Log.e("", "showSpinWindow");
		mSpinerPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mSpinerPopWindow.showAsDropDown(mTView);
	}
	

	private class LoadInfoAsyncTack extends AsyncTask<Object,Integer,String>{
		String db = null;
		@Override
        protected void onPreExecute() {
            //实例化进度对话框   
			progressDialog=ProgressDialog.show(InfoListActivity.this, "请稍等...", "获取数据中...", true);
			// Clearing here makes each load replace the list instead of appending to it; the
			// adapter is not notified until onPostExecute.
			mInfoData.clear();
            super.onPreExecute();
        }  
		@Override
	    protected String doInBackground(Object... params)
	    {
			try {
				// params are the area id and pid passed to execute; an exception leaves db null,
				// which onPostExecute reports as a network failure.
				db = getSpecCatNews((String)params[0],(String)params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			} // 从服务端获取返回数据
			return db;
		}
		@Override
	    protected void onProgressUpdate(Integer... values)
	    {
			
		}
		@Override
	    protected void onPostExecute(final String result)
	    {
			if (result != null && !result.isEmpty()){
				try {
					updateAdapter(result);
				} catch (Exception e) {
					Toast.makeText(InfoListActivity.this, "数据更新发生错误  请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(InfoListActivity.this, "连接网络失败 请检查网络链接!",
						Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed and the adapter notified on every path, so after a failed
			// load the list shows empty rather than the previous area's rows.
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(int pos)
	{
		setArea(pos);
		// Stores the popup position as the current area so the back button returns it.
		area=String.valueOf(pos);
		new LoadInfoAsyncTack().execute(areaId.get(pos),this.pid);
	}
	private String getSpecCatNews(String area,String pid) throws Exception
	{
		String jsonFile = null;
		try{
			// Sends the query "area=<id>&pid=<pid>"; any exception is swallowed and null is
			// returned.
			jsonFile = s.httpGet(Constant.Host_Domain+"GetInfoList.aspx", "area="+area+"&pid="+pid);
		}
		catch(Exception e){};
		Log.e("jsonFile", jsonFile);
		return jsonFile;
	}
	private void updateAdapter(String result)
	{
		try
		{
			jsonObject = new JSONObject(result);
			retNum = jsonObject.getInt("ret");
			// Only ret greater than zero carries data; zero or negative only shows the
			// no-more-data toast and leaves the list empty.
			if (retNum > 0){
				JSONObject dataObject = jsonObject.getJSONObject("data");
				JSONArray newslistArray = dataObject.getJSONArray("infolist");
				for (int i = 0; i < newslistArray.length(); i++) {
					JSONObject newsObject = (JSONObject)newslistArray.opt(i);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("title", newsObject.getString("title"));
					hashMap.put("tel", newsObject.getString("tel"));
					// addr joins the entry's area and addr with no separator.
					hashMap.put("addr", newsObject.getString("area")+newsObject.getString("addr"));
					mInfoData.add(hashMap);
				}
			} else {
				Toast.makeText(InfoListActivity.this, "没有更多数据",Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			Log.e("e", e.toString());
			Toast.makeText(InfoListActivity.this, "加载失败 请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // StatService.onResume here is paired with StatService.onPause in onPause.
	    StatService.onResume(this);

	  }

	@Override
	public void onPause() {
	    super.onPause();
	    StatService.onPause(this);
	  }

	

}
