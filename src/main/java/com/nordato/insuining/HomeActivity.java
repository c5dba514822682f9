/*
 * Builds a home screen with a grid of six shortcuts above an image slider whose slides come from a
 * JSON feed fetched off the main thread. onCreate fills the grid, wires the touch and click
 * handlers and starts LoadInfoAsyncTack. The task's result goes to updateAdapter, which adds one
 * slide per feed item, records that item's link data in mInfoData in the same order, and then
 * starts a timer thread. Every four seconds that thread posts SHOW_NEXT to mHandler, which turns
 * the flipper in the direction of the last fling. currentPage always matches the index of the
 * slide on display, so a tap can find its mInfoData entry.
 */
package com.nordato.insuining;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.nordato.insuining.lazyload.ImageLoader;
import com.nordato.insuining.services.SyncHttp;
import com.nordato.insuining.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own gesture listener: onTouch feeds the flipper's touch events to mGestureDetector,
 * which calls back into onFling and the other gesture methods below.
 */
public class HomeActivity extends Activity implements GestureDetector.OnGestureListener,View.OnTouchListener{
	
	/**
	 * 默认进行的延迟时间长短
	 */
	private static long waitTime = 2000;
	/**
	 * 用来计算触摸按键的时间
	 */
	private static long touchTime = 0;
	
	/**
	 * 手势滑动最小距离
	 */
    private static final int FLING_MIN_DISTANCE = 50;
    /**
     * 手势滑动最小速度
     */
    private static final int FLING_MIN_VELOCITY = 0; 
    
    private GridView gridview;
    public ImageLoader imageLoader;
    private ViewFlipper viewFlipper;
    private GestureDetector mGestureDetector;

    private boolean showNext = true;//自动播放的方向，true为下一个视图

    /**
     * Loop flag of the timer thread; onDestroy clears it.
     */
    private boolean isRun = true;
    /**
     * Index of the slide on display, kept within 0..childCount-1 by the wrap in showNextView and
     * showPreviousView; clickListener uses it to index mInfoData.
     */
    private int currentPage = 0;
    /**
     * Message code that mHandler reacts to; other codes are ignored.
     */
    private final int SHOW_NEXT = 9;
    private JSONObject jsonObject;
    private int retNum = 0;
    /**
     * One map per slide, with keys intent and selecttype, added by updateAdapter in the same order
     * as the slides.
     */
    private List<HashMap<String, String>> mInfoData;
    
    /**
     * Grid icons in display order. onItemClick's positions follow this order, and this array's
     * length bounds the loop that pairs icons with labels by index, so only the first six labels
     * are used.
     */
    private static final Integer[] mImageIds={R.drawable.news, R.drawable.bm,R.drawable.pic,
    		R.drawable.bbs, R.drawable.weibo,R.drawable.lvyou };
    private static final String[] mImageStings={"新闻在线", "便民服务","图片频道","论坛社区", "遂宁微博","遂宁影讯","遂宁旅游"};
    private ArrayList<HashMap<String, Object>> imageItems;
    private SimpleAdapter saImageItems;
    private SyncHttp syncHttp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// The layout must be set before the findViewById calls below, or they find nothing.
    	setContentView(R.layout.home);
    	gridview =(GridView) findViewById(R.id.gridview);
    	viewFlipper = (ViewFlipper) findViewById(R.id.mViewFliper_vf); 
    	// The detector reports to this activity, so flings on the flipper reach onFling.
    	mGestureDetector = new GestureDetector(this);
    	viewFlipper.setOnTouchListener(this);
    	viewFlipper.setLongClickable(true);
    	viewFlipper.setOnClickListener(clickListener);
    	syncHttp = new SyncHttp();
    	imageLoader = new ImageLoader(this);
    	// Starts empty, so a tap before the feed arrives is ignored by the size check in
    	// clickListener.
    	mInfoData = new ArrayList<HashMap<String, String>>();
    	
    	imageItems = new ArrayList<HashMap<String, Object>>();
        for(int i=0;i<mImageIds.length;i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", mImageIds[i]);//添加图像资源的ID
            map.put("ItemText", mImageStings[i]);//按序号做ItemText
            imageItems.add(map);
        }
        //生成适配器的Item和动态数组对应的元素
        saImageItems = new SimpleAdapter(this,
                imageItems,//数据来源
                R.layout.item_grid,//Item的XML实现

                //动态数组与ImageItem对应的子项
                new String[] {"ItemImage","ItemText"},

            //ImageItem的XML文件里面的一个ImageView和一个TextView的ID
                new int[] {R.id.ItemImage,R.id.ItemText});
        //添加并且显示

        gridview.setAdapter(saImageItems);
        //添加消息处理
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	
            	// Positions follow mImageIds order. Positions 0 and 2 switch tabs of the host
            	// through Constant instead of opening an activity, and position 0 also broadcasts
            	// "com.nordato.newsbroad".
            	if(position ==0){
        			Constant.tabHost.setCurrentTabByTag("Second");  
        	        Constant.tab_second.performClick();
        	        Intent it = new Intent("com.nordato.newsbroad");
        	        sendBroadcast(it);
        		}else if(position ==1){
        			startActivity(new Intent(HomeActivity.this, InfoActivity.class)); 
        		}else if(position ==2){
        			Constant.tabHost.setCurrentTabByTag("Third");  
        	        Constant.tab_third.performClick();
        		}else if(position ==3){
        			startActivity(new Intent(HomeActivity.this, BBSActivity.class)); 
        		}else if(position ==4){
        			startActivity(new Intent(HomeActivity.this, WeiboActivity.class)); 
        		}else if(position ==5){
        			startActivity(new Intent(HomeActivity.this, MovieActivity.class)); 
        		}
            }
        }); 
    	
		// The feed is fetched in the background; updateAdapter later runs on the main thread with
		// the response text.
		new LoadInfoAsyncTack().execute();
		
		super.onCreate(savedInstanceState);
	}
		
	/**
	 * 用来显示toast消息
	 */
	private void toastInfo(String string){
	    Toast.makeText(this, string, Toast.LENGTH_SHORT).show();//获取toast对象,并显示一个短暂的时间
	}
	
	
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is returned as the touch result, so the flipper's own click
		// handling depends on what the gesture callbacks return.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Decides by horizontal travel only. For example, a fling from x=300 to x=200 travels 100,
	 * which is more than 50, so the next slide is shown. Because the minimum velocity is 0, any
	 * non-zero horizontal speed qualifies.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		Log.e("view", "onFling");
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.e("fling", "left");
			showNextView();
			// Records the direction so the timer keeps moving the same way the user last swiped.
			showNext = true;
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.e("fling", "right");
			showPreviousView();
			showNext = false;
		}
		// Returns true even when neither branch matches.
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		toastInfo("长点击事件");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {	
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	/**
	 * Slides in from the right and advances currentPage with wrap; with 4 slides, page 3 goes to
	 * 4, which equals the child count and resets to 0.
	 */
	private void showNextView() {
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		viewFlipper.showNext();

		currentPage++;
		if(currentPage == viewFlipper.getChildCount())
			currentPage = 0;
	}

	/**
	 * Mirror of showNextView; with 4 slides, page 0 goes to -1 and wraps to 3.
	 */
	private void showPreviousView() {
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		viewFlipper.showPrevious();
		currentPage--;
		if(currentPage == -1)
			currentPage = viewFlipper.getChildCount() - 1;
	}
	
	
	/**
	 * Timer for automatic sliding. It never touches views itself, but sends a message to mHandler
	 * so the flip happens on the main thread.
	 */
	Thread thread = new Thread() {
		public void run() {
			Looper.prepare();
			while (isRun) {
				try {
					// The four-second pause between automatic flips; an interrupt from onDestroy
					// ends it early.
					Thread.sleep(4000);
					Message msg = new Message();
					msg.what = SHOW_NEXT;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// isRun turns false at onDestroy; the looper is quit first, so the thread ends here.
			Looper.myLooper().quit();
			Looper.loop();
		}
	};
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * change views.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NEXT:// 按当前方向切换视图
				if(showNext)
					showNextView();
				else
					showPreviousView();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 加亮小圆点
	 * */
	private void displayRatio_selelct(int id) {
		int[] resId_ARR = { R.id.home_ratio_img_04,R.id.home_ratio_img_03, R.id.home_ratio_img_02, R.id.home_ratio_img_01};

		findViewById(resId_ARR[id]).setSelected(true);
	}

	/**
	 * 恢复小圆点
	 * */
	private void displayRatio_normal(int id) {
		int[] resId_ARR = { R.id.home_ratio_img_04,R.id.home_ratio_img_03, R.id.home_ratio_img_02, R.id.home_ratio_img_01};

		findViewById(resId_ARR[id]).setSelected(false);
	}
	
	
	/**
	 * Opens the item behind the current slide. selecttype 0 passes the intent string to
	 * WebViewCommonActivity. selecttype 1 reads it as "id,cid", so "12,3" sends id "12" and cid
	 * "3" to NewsDetailActivity. Any other value does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mInfoData.size() > 0) {
				HashMap<String, String> map = mInfoData.get(currentPage);
				if (Integer.parseInt(map.get("selecttype")) == 0) {
					Intent intent = new Intent(HomeActivity.this,WebViewCommonActivity.class);
					intent.putExtra("intent", map.get("intent"));
					startActivity(intent);
				} else if (Integer.parseInt(map.get("selecttype")) == 1) {
					Intent intent = new Intent(HomeActivity.this,NewsDetailActivity.class);
					String[] intetArray = map.get("intent").split(",");
					intent.putExtra("id",intetArray[0]);
					intent.putExtra("cid",intetArray[1]);
					startActivity(intent);
				}

			}

		}
	};
	
    /**
     * 从网络获取首页头条图片滚动区新闻数据
     * @return
     * @throws Exception
     */
	private String getSpecCatNews() throws Exception {
		String jsonFile = null;
		try {
			jsonFile = syncHttp.httpGet(Constant.Host_Domain + "GetSlider.aspx", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("jsonFile", jsonFile);
		return jsonFile;
	}
	
	
	@SuppressWarnings("deprecation")
	private void updateAdapter(String result) {
		try {

			DisplayMetrics dm = new DisplayMetrics();
			// Screen density, used below to scale the slide image height.
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			
			jsonObject = new JSONObject(result);
			retNum = jsonObject.getInt("ret");
			
			if (retNum > 0) {
				JSONObject dataJsonObject = jsonObject.getJSONObject("data");
				JSONArray newslistArray = dataJsonObject.getJSONArray("slider");
				
				for (int i = 0; i < newslistArray.length(); i++) {
					JSONObject newsObject = (JSONObject) newslistArray.opt(i);
					HashMap<String, String> hashMap = new HashMap<String, String>();

					hashMap.put("intent", newsObject.getString("intent"));
					hashMap.put("selecttype", newsObject.getString("selecttype"));
					mInfoData.add(hashMap);
					
					// A fresh layout is inflated for each slide. Its template children are removed
					// so that only the image and the title added below remain.
					ViewGroup flipper = (ViewGroup) getLayoutInflater().inflate(R.layout.flipper_layout, null).findViewById(R.id.flipper_item);
					flipper.removeAllViews();
					ImageView iv = new ImageView(this);
					// Full width; the height is DensityUtil.dip2px of the dimension's pixel value,
					// divided by the screen density.
					iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (DensityUtil.dip2px(this, this.getResources().getDimension(R.dimen.home_flipper_image))/dm.density)));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					TextView tv = new TextView(this);
					tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					tv.setLinkTextColor(this.getResources().getColor(R.color.white));
					tv.setTextColor(this.getResources().getColor(R.color.white));
					tv.setText(newsObject.getString("title"));
					tv.setGravity(Gravity.CENTER);
					flipper.addView(iv);
					flipper.addView(tv);
					
					// Starts loading the picture into iv; the slide is added at once, without
					// waiting for the image.
					imageLoader.DisplayImage(newsObject.getString("pic_url"), this, iv, true);
					
					viewFlipper.addView(flipper);
				}
				
				// Started only after all slides exist. The task runs once per onCreate, so the
				// thread is started once.
				thread.start();
			} else {
				Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("e", e.toString());
			Toast.makeText(this, "加载失败 请稍后再试！", Toast.LENGTH_SHORT).show();
		}

	}
	 
	/**
	 * 异步加载首页滚动区数据
	 */
	private class LoadInfoAsyncTack extends AsyncTask<Object, Integer, String> {
		String db = null;

		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
		} 

		@Override 
		protected String doInBackground(Object... params) { 
			try {
				db = getSpecCatNews();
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
			// Both null and empty responses count as a connection failure.
			if (result != null && !result.equals("")) {
				try {
					updateAdapter(result);
				} catch (Exception e) {
					Toast.makeText(HomeActivity.this, "数据更新发生错误  请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(HomeActivity.this, "连接网络失败 请检查网络链接!", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
	    boolean ret = false;
	    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	long currentTime = System.currentTimeMillis();
	    	// Only Back key-downs count; other keys go on to the default handling. A second
	    	// press less than 2000 ms after the first exits; for example, presses at t and t+1500
	    	// exit, but t+2500 shows the hint again and restarts the window.
	    	if ((currentTime - touchTime) >= waitTime) {
	    		Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	    		touchTime = currentTime;
	    	} else {
	    		finish();
	    		System.exit(0);
	    	}
	    	ret = true;
	    } else {
	    	ret = super.dispatchKeyEvent(event);
	    }
		return ret;
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  // StatService is told of each resume and each pause, in pairs, so the time spent on this
	  // screen can be measured.
	  StatService.onResume(this);
	}
	  
	@Override
	public void onPause() {
	  super.onPause();
	  StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  // Stops the slider's timer thread; the interrupt cuts its sleep short.
	  isRun = false;
	  thread.interrupt();
	}
	

}
