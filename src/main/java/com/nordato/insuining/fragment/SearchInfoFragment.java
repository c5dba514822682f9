/*
 * Runs a keyword search and lists the matching entries with title, phone and address. onCreateView
 * reads "searchKeyword" from the arguments and inflates the layout. setupViews then binds the
 * adapter and starts LoadInfoAsyncTack, which clears the list, fetches the results off the main
 * thread and parses them into mInfoData. Tapping an entry with a non-blank phone number opens the
 * dialer. Resume and pause are reported to the analytics StatService.
 */
package com.nordato.insuining.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordato.insuining.Constant;
import com.nordato.insuining.R;
import com.nordato.insuining.services.SyncHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchInfoFragment extends Fragment implements View.OnClickListener{
	private ListView infolv;
	private List<HashMap<String, Object>> mInfoData = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;
	private JSONObject jsonObject;
	private View contextView;
	private SyncHttp s;
	private int retNum = 0;
	private String searchKeyword;

	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
		searchKeyword = mBundle.getString("searchKeyword");
		contextView = inflater.inflate(R.layout.search_info_fragment, container, false);
		// Errors while building the views are only logged, and the inflated view is still
		// returned.
		try{
			s = new SyncHttp();
			setupViews();
		}catch(Exception e){
			Log.e("error", e.toString());
		}	
		return contextView;
	}
	
	 private void setupViews(){
		 infolv = (ListView)contextView.findViewById(R.id.info_search_list);
		 // Only the "title", "tel" and "addr" keys are shown. updateAdapter must fill exactly
		 // these keys.
		 adapter = new SimpleAdapter(contextView.getContext(), mInfoData, R.layout.item_infolist, new String[]{"title","tel","addr"},  new int[]{R.id.info_title,R.id.info_tel,R.id.info_addr});
		 infolv.setAdapter(adapter);
		 infolv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				HashMap<String,String> map =(HashMap<String,String>) infolv.getItemAtPosition(position); 
				//当前电话不为空。则拨打电话
				if(map.get("tel")!=null&&!"".equals(map.get("tel").trim())){
					 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+map.get("tel")));    
					 startActivityForResult(intent, 0);
				}			
			}
		});
		 
		 new LoadInfoAsyncTack().execute(searchKeyword);
	 }

	 //同步获取数据
    private String getSpecCatNews(String searchKeyword) throws Exception{
		String jsonFile = null;
		try{
			// The keyword is appended as given, for example "abc" sends "searchkey=abc". Any
			// request exception is swallowed, leaving jsonFile null.
			jsonFile = s.httpGet(Constant.Host_Domain + "GetInfoList.aspx", "searchkey=" + searchKeyword);
		}catch (Exception e){
		}
		Log.e("jsonFile",jsonFile);
		return jsonFile;
	}
    //更新适配器
    private void updateAdapter(String result){
    	try{		
	    	jsonObject = new JSONObject(result);
	    	retNum = jsonObject.getInt("ret");
	    	// Only a positive "ret" means "data.infolist" is present. Otherwise a "no more data"
	    	// toast is shown.
	    	if(retNum>0){
	    		JSONArray newslistArray = jsonObject.getJSONObject("data").getJSONArray("infolist");
	
		    	 for (int i = 0; i < newslistArray.length(); i++) {  
		                 JSONObject newsObject = (JSONObject) newslistArray.opt(i);  
		                 HashMap<String,Object> m = new HashMap<String,Object>();
		                 m.put("title", newsObject.getString("title"));
		                 m.put("tel",newsObject.getString("tel"));
		                 // Area and address are joined with no separator, for example "A" and "B"
		                 // become "AB".
		                 m.put("addr",newsObject.getString("area")+newsObject.getString("addr"));
		                 mInfoData.add(m);
		         }
	    	}else{
	    		Toast.makeText(contextView.getContext(), "没有更多数据", Toast.LENGTH_SHORT).show(); 
	    	}
    	}catch (Exception e){
    		Log.e("e",e.toString());
    		Toast.makeText(contextView.getContext(), "加载失败 请稍后再试！", Toast.LENGTH_SHORT).show();
    	}
    }
    
    //异步加载
    private class LoadInfoAsyncTack extends AsyncTask<Object, Integer, String> {
		String db = null;
		protected void onPreExecute() {
			// Clearing on the UI thread before the fetch makes each search replace the earlier
			// results. The list stays empty if the request then fails.
			mInfoData.clear();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Object... params) {
			try{
				db = getSpecCatNews((String) params[0]);
			}catch(Exception e){
				e.printStackTrace();
			}
			return db;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Null or empty means the request failed, since getSpecCatNews swallows its
			// exceptions.
			if (result != null && result != "") {
				try {
					updateAdapter(result);
				} catch (Exception e) {
					Toast.makeText(contextView.getContext(), "数据更新发生错误  请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(contextView.getContext(), "连接网络失败 请检查网络链接!", Toast.LENGTH_SHORT).show();
			}
			// Runs whatever the result, so a failed search redraws the list empty after the clear
			// in onPreExecute.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Paired with the onPause call below so the analytics service records this fragment as a
		// visible page.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
