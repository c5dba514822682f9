/*
 * Runs a home screen that combines an auto-advancing image slider, a grid of ten section shortcuts
 * and a scrolling reading list. onCreate starts two AsyncTasks whose JSON replies fill the slider
 * views and the list data on the main thread. Once the slides exist, a timer thread posts a
 * message every four seconds so mHandler flips the slider, and a fling sets the direction it keeps
 * flipping in. A second worker thread checks for updates and starts or stops push according to a
 * stored preference, then idles in its own Looper. Tapping a slide, grid cell or list row opens
 * another screen, and onDestroy asks both worker threads to end.
 */
package com.nordato.insuining;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.baidu.push.example.Utils;
import com.nordato.insuining.custom.CustomNewsListAdapter;
import com.nordato.insuining.laucher.util.Configure;
import com.nordato.insuining.laucher.util.DateAdapter;
import com.nordato.insuining.lazyload.FileCache;
import com.nordato.insuining.lazyload.ImageLoader;
import com.nordato.insuining.services.SyncHttp;
import com.nordato.insuining.services.UpdateManager;
import com.nordato.insuining.util.DensityUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the slider's gesture and touch listener; touches reach onFling only through
 * mGestureDetector, which onTouch feeds.
 */
public class MiLaucherActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Settings button in the top bar. It is held in a static field, so the reference outlives this
	 * instance until the next onCreate replaces it.
	 */
	private static ImageButton home_icon_more;

	private LinearLayout linear, linearWj;
	private GridView gridView;
	private GridView gridview;
	LinearLayout.LayoutParams param;
	private ArrayList<HashMap<String, Object>> al;
	Vibrator vibrator;
	private ImageView delImage;
	private ImageView runImage;
	/**
	 * Direction the timer keeps paging in: true steps forward and false steps back. onFling sets
	 * it to match the user's last swipe.
	 */
	private boolean showNext = true;
	private Thread thread;
	/**
	 * Looper of the update-and-push thread, assigned from inside that thread. It is volatile so
	 * that onDestroy, on the main thread, sees the value before quitting it.
	 */
	private volatile Looper looper;

	/**
	 * Loop flag of the slider timer thread2; onDestroy clears it.
	 */
	private boolean isRun = true;
	SensorManager sm;

	/**
	 * Index of the slide on screen, kept in step with the flipper by showNextView and
	 * showPreviousView; the slide click handler uses it as an index into mInfoData.
	 */
	private int currentPage = 0;
	/**
	 * Message code that the timer sends and mHandler switches on.
	 */
	private final int SHOW_NEXT = 9;
	private TextView tv_page , weather;
	private ScrollView lst_views;
	private RelativeLayout relate ;
	public ImageLoader imageLoader;

	/**
	 * Time of the last Back press that showed the exit hint. It is static, so it survives a new
	 * instance of the activity within the same process.
	 */
	private static long touchTime = 0;
	/**
	 * Window in milliseconds within which a second Back press exits.
	 */
	private static long waitTime = 2000;
	/**
	 * Minimum horizontal travel in pixels for a fling to change slides. Because the minimum speed
	 * is 0, any non-zero horizontal speed counts.
	 */
	private static final int FLING_MIN_DISTANCE = 50;
	private static final int FLING_MIN_VELOCITY = 0;
	/**
	 * Number of shortcut cells per grid page; initData splits lstDate into pages of this size.
	 */
	public static final int PAGE_SIZE = 10;
	private SyncHttp s; // 定义 SyncHttp 对象
	private JSONObject jsonObject;
	private int retNum = 0;
	/**
	 * mInfoData holds one map per slide, with keys intent and selecttype, in slide order.
	 * mWeiJuData backs weiju_Adapter and gets one map per reading-list item.
	 */
	private List<HashMap<String, String>> mInfoData, mWeiJuData;
	private ViewFlipper viewFlipper;
	private GestureDetector mGestureDetector;
	private SimpleAdapter weiju_Adapter;
	private ListView weiJuLv;

	/**
	 * gridviews, lists and picLists are indexed by page number and are filled by initData and
	 * addGridView.
	 */
	ArrayList<GridView> gridviews = new ArrayList<GridView>();
	ArrayList<ArrayList<String>> lists = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<Integer>> picLists = new ArrayList<ArrayList<Integer>>();
	/**
	 * lstDate and lstPic are parallel lists: the label at index j is drawn with the icon at index
	 * j, and the grid's click handler opens a screen chosen by that same index.
	 */
	ArrayList<String> lstDate = new ArrayList<String>();
	ArrayList<Integer> lstPic = new ArrayList<Integer>();
	boolean isClean = false;
	int rockCount = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_main);

		viewFlipper = (ViewFlipper) findViewById(R.id.mViewFliper_vf);
		home_icon_more = (ImageButton) findViewById(R.id.home_icon_more);
		relate = (RelativeLayout) findViewById(R.id.relate);
		lst_views = (ScrollView) findViewById(R.id.Scrollviews);
		tv_page = (TextView) findViewById(R.id.tv_page);
		weather = (TextView) findViewById(R.id.weather);
		
		// onTouch hands every touch on the flipper to this detector, which calls back into this
		// activity's gesture methods.
		mGestureDetector = new GestureDetector(this);
		viewFlipper.setOnTouchListener(this);
		viewFlipper.setLongClickable(true);
		viewFlipper.setOnClickListener(clickListener);

		s = new SyncHttp();
		imageLoader = new ImageLoader(this);

		mInfoData = new ArrayList<HashMap<String, String>>();
		mWeiJuData = new ArrayList<HashMap<String, String>>();

		// The reading list is created before any page is built, so addGridView can place it and
		// the Weixin task can fill its adapter later.
		weiJuLv = new ListView(MiLaucherActivity.this);
		weiju_Adapter = new CustomNewsListAdapter(this, mWeiJuData,
				R.layout.item_weijulist, new String[] { "newslist_item_id",
						"newslist_item_title", "newslist_item_source",
						"newslist_item_ptime" }, new int[] {
						R.id.newslist_item_id, R.id.newslist_item_title,
						R.id.newslist_item_source, R.id.newslist_item_ptime });
		weiJuLv.setAdapter(weiju_Adapter);
		// Both downloads run off the main thread. Each onPostExecute is posted to the main thread
		// and runs only after onCreate returns, so the views built below already exist when the
		// results arrive.
		new LoadInfoAsyncTack().execute();
		new LoadWeixinAsyncTack().execute();

		// Ten section labels. Their order fixes which grid position opens which screen in
		// addGridView.
		lstDate.add("新闻");
		lstDate.add("视频");
		lstDate.add("图片");
		lstDate.add("便民");
		lstDate.add("论坛");

		lstDate.add("政务");
		lstDate.add("国开");
		lstDate.add("微博");
		lstDate.add("旅游");
		lstDate.add("影讯");

		// Icons in the same order as the labels. Both lists must keep the same length, because
		// initData reads them at the same index.
		lstPic.add(R.drawable.a1);
		lstPic.add(R.drawable.a8);
		lstPic.add(R.drawable.a2);
		lstPic.add(R.drawable.a3);
		lstPic.add(R.drawable.a4);

		lstPic.add(R.drawable.a6);
		lstPic.add(R.drawable.a10);
		lstPic.add(R.drawable.a5);
		lstPic.add(R.drawable.a7);
		lstPic.add(R.drawable.a9);

		

		// Order matters here: initial creates the thread started below, and initData computes
		// Configure.countPages and the per-page lists that the loop reads.
		initial();

		init();

		initData();

		thread.start();

		// With ten labels and PAGE_SIZE 10, this adds one page. ScrollView accepts a single direct
		// child, and one page is exactly that.
		for (int i = 0; i < Configure.countPages; i++) {
			lst_views.addView(addGridView(i));
		}

	}

	/**
	 * Wires the settings button, resets the page label to 1 and prepares default right margins for
	 * grid items.
	 */
	public void init() {

		File file = FileCache.cacheDir;

		file.listFiles();

		home_icon_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MiLaucherActivity.this,
						SettingActivity.class));
			}
		});
		tv_page.setText("1");

		Configure.init(this);

		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.rightMargin = (int) getResources().getDimension(R.dimen.home_grid_margin);
		param.leftMargin = 0;

		// On the first call from onCreate, gridView is still null because pages are built
		// afterwards. The ScrollView is emptied only when pages already exist.
		if (gridView != null) {
			lst_views.removeAllViews();
		}
	}

	/**
	 * Only creates the update-and-push thread; onCreate starts it. The preference is read on the
	 * calling thread and captured as a final local, and it defaults to true when it was never set.
	 */
	protected void initial() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean set_push = sp.getBoolean("set_push", true);

		thread = new Thread() {
			@Override
			public void run() {
				// Looper.prepare gives this worker thread a message queue for Handlers created on
				// it. Looper.loop then blocks, keeping the thread alive after the update check and
				// push setup until onDestroy quits the looper.
				Looper.prepare();
				looper = Looper.myLooper();
				UpdateManager updateManager = new UpdateManager(
						MiLaucherActivity.this);

				try {
					// Update-check failures are printed and ignored, so the push setup below still
					// runs.
					updateManager.checkUpdate(false);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// true starts push with the api_key meta value from the manifest helper; false
				// stops it.
				if (set_push) {
					PushManager.startWork(getApplicationContext(),
							0,
							Utils.getMetaValue(MiLaucherActivity.this, "api_key"));
					Log.i("push", "startwork");
				} else {
					PushManager.stopWork(getApplicationContext());
					Log.i("push", "stopwork");
				}
				Looper.loop();
			}

		};
	}

	/**
	 * Splits the parallel label and icon lists into pages of PAGE_SIZE. Example: 10 labels give
	 * ceil(10 / 10.0) = 1 page; 23 would give 3 pages, the last holding indices 20 to 22. The
	 * float division matters, since integer division would round 23 / 10 down to 2 before the
	 * ceiling.
	 */
	public void initData() {
		Configure.countPages = (int) (Math.ceil(lstDate.size() / (float) PAGE_SIZE));

		lists = new ArrayList<ArrayList<String>>();

		picLists = new ArrayList<ArrayList<Integer>>();

		for (int i = 0; i < Configure.countPages; i++) {
			lists.add(new ArrayList<String>());

			picLists.add(new ArrayList<Integer>());

			// The upper bound is the smaller of the page end and the list size, so a short last
			// page stops at the final label.
			for (int j = (i * PAGE_SIZE); j < (((i + 1) * PAGE_SIZE) > lstDate
					.size() ? lstDate.size() : ((i + 1) * PAGE_SIZE)); j++) {

				lists.get(i).add(lstDate.get(j));
				picLists.get(i).add(lstPic.get(j));
			}
		}

	}

	/**
	 * Builds the view for page i by stacking three parts vertically: a five-column shortcut grid,
	 * a header strip with the reading-list title, and the shared reading list at a fixed 720 dp
	 * height. It also sets the click handlers for the grid, the weather label and the list.
	 */
	public LinearLayout addGridView(int i) {
		linear = new LinearLayout(this);
		linearWj = new LinearLayout(this);
		TextView weijuTextView = new TextView(this);
		weijuTextView.setTextColor(Color.BLACK);
		linearWj.setBackgroundColor(getResources().getColor(R.color.WeiJubackColor));

		weijuTextView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
		weijuTextView.setText("微聚阅读");
		gridView = new GridView(this);

		gridView.setAdapter(new DateAdapter(this, lists.get(i), picLists.get(i)));
		gridView.setNumColumns(5);

		gridView.setHorizontalSpacing(DensityUtil.dip2px(this, 20));

		gridView.setVerticalSpacing(DensityUtil.dip2px(this, 5));
		gridviews.add(gridView);
		param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearWj.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams WJTextParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams WeiJuTextParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		WeiJuTextParam.setMargins(DensityUtil.dip2px(this, 0),
				DensityUtil.dip2px(this, 10), 0, DensityUtil.dip2px(this, 6));
		WJTextParam.setMargins(DensityUtil.dip2px(this, 6),
				DensityUtil.dip2px(this, 4), 0, DensityUtil.dip2px(this, 4));
		linear.setOrientation(LinearLayout.VERTICAL);
		// The grid is added with layout params before setGridViewHeightBasedOnChildren runs at the
		// end, which reads and changes those params.
		linear.addView(gridviews.get(i), param);
		linearWj.addView(weijuTextView, WJTextParam);
		linear.addView(linearWj, WeiJuTextParam);
		// weiJuLv is one view shared by every call, and a view can have only one parent; that
		// holds here because only one page is built.
		linear.addView(weiJuLv, LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 720));
		final int pageIndex = i;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only page 0 has targets, and position follows lstDate order: position 1 (视频)
				// opens VideoActivity and position 9 (影讯) opens MovieActivity. Any other page or
				// position does nothing.
				if (pageIndex == 0 && position == 0) {
					startActivity(new Intent(MiLaucherActivity.this,
							NewsActivity.class));
				} else if (pageIndex == 0 && position == 1) {
					startActivity(new Intent(MiLaucherActivity.this,
							VideoActivity.class));
				} else if (pageIndex == 0 && position == 2) {
					startActivity(new Intent(MiLaucherActivity.this,
							PhotoActivity.class));
				} else if (pageIndex == 0 && position == 3) {
					startActivity(new Intent(MiLaucherActivity.this,
							InfoActivity.class));
				} else if (pageIndex == 0 && position == 4) {
					startActivity(new Intent(MiLaucherActivity.this,
							BBSActivity.class));
				} else if (pageIndex == 0 && position == 5) {
					startActivity(new Intent(MiLaucherActivity.this,
							GovNewActivity.class));
				} else if (pageIndex == 0 && position == 6) {
					startActivity(new Intent(MiLaucherActivity.this,
							TfgkActivity.class));
				} else if (pageIndex == 0 && position == 7) {
					startActivity(new Intent(MiLaucherActivity.this,
							WeiboActivity.class));
				} else if (pageIndex == 0 && position == 8) {
					startActivity(new Intent(MiLaucherActivity.this,
							TourActivity.class));
				} else if (pageIndex == 0 && position == 9) {
					startActivity(new Intent(MiLaucherActivity.this,
							MovieActivity.class));
				}
			}
		});
		// The weather label sits outside the page, so each call to addGridView sets the same
		// listener on it again.
		weather.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MiLaucherActivity.this, WebViewCommonActivity.class);
				intent.putExtra("intent", "http://weather1.sina.cn/?code=sichuan_suining&vt=4");
				intent.putExtra("title", "遂宁天气");
				startActivity(intent);
			}
		});
		weiJuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's map comes from mWeiJuData. Its newslist_item_id holds the link parsed
				// from the url field, which is passed on as the intent extra.
				HashMap<String, String> map = (HashMap<String, String>) weiJuLv
						.getItemAtPosition(position);
				Intent intent = new Intent(MiLaucherActivity.this,
						WebViewCommonActivity.class);
				intent.putExtra("intent", map.get("newslist_item_id"));
				intent.putExtra("title", "微信阅读");
				startActivity(intent);

			}
		});
		setGridViewHeightBasedOnChildren(gridView);
		return linear;

	}

	/**
	 * Opens the slide at currentPage. A selecttype of 0 passes the intent string to the web view.
	 * A selecttype of 1 splits the string on commas, so "123,45" gives id 123 and cid 45. Other
	 * types do nothing, and a click before any slide loads is ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mInfoData.size() > 0) {
				HashMap<String, String> map = mInfoData.get(currentPage);
				if (Integer.parseInt(map.get("selecttype")) == 0) {
					Intent intent = new Intent(MiLaucherActivity.this,
							WebViewCommonActivity.class);
					intent.putExtra("intent", map.get("intent"));
					startActivity(intent);
				} else if (Integer.parseInt(map.get("selecttype")) == 1) {
					Intent intent = new Intent(MiLaucherActivity.this,
							NewsDetailActivity.class);
					// The split needs at least one comma; otherwise reading index 1 throws
					// ArrayIndexOutOfBoundsException. A non-numeric selecttype already throws
					// NumberFormatException above.
					String[] intetArray = map.get("intent").split(",");
					intent.putExtra("id", intetArray[0]);
					intent.putExtra("cid", intetArray[1]);
					startActivity(intent);
				}
			}

		}
	};

	/**
	 * Loads the drop and rise animations and builds two 50-second translations. right moves
	 * runImage from its place to one parent width left, and left brings it back. Each starts the
	 * other when it ends, so the image keeps sliding to and fro. The drop animation hides delImage
	 * when it finishes.
	 */
	public void runAnimation() {
		down = AnimationUtils.loadAnimation(this, R.anim.del_down);
		up = AnimationUtils.loadAnimation(this, R.anim.del_up);
		down.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				delImage.setVisibility(View.GONE);
			}
		});

		right = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
				0, TranslateAnimation.RELATIVE_TO_PARENT, -1,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		left = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
				-1, TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0,
				TranslateAnimation.RELATIVE_TO_PARENT, 0);
		// setFillAfter keeps each end position, so the next animation starts where the last one
		// stopped.
		right.setDuration(50000);
		left.setDuration(50000);
		right.setFillAfter(true);
		left.setFillAfter(true);
		right.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runImage.startAnimation(left);
			}
		});
		left.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				runImage.startAnimation(right);
			}
		});

		runImage.startAnimation(right);
	}

	/**
	 * Scales the page label out, then sets it to page + 1 (page 0 shows 1) and plays the scale-out
	 * animation on the new text.
	 */
	public void setCurPage(final int page) {
		Animation animationIn = AnimationUtils
				.loadAnimation(this, R.anim.scale_in);
		animationIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_page.setText(String.valueOf(page + 1));
				tv_page.startAnimation(AnimationUtils.loadAnimation(
						MiLaucherActivity.this, R.anim.scale_out));
			}
		});
		tv_page.startAnimation(animationIn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sensor listener is unregistered only when a sensor manager was set.
		if (sm != null) {
			sm.unregisterListener(lsn);
		}
		// Quitting the looper lets Looper.loop in the update-and-push thread return, so that
		// thread ends. looper stays null if the thread never reached Looper.prepare.
		if (looper != null) {
			looper.quit();
		}
		// Stops the slider's timer thread; the interrupt cuts its sleep short.
		isRun = false;
		thread2.interrupt();
	}

	SensorEventListener lsn;

	private void toastInfo(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// 甩屏
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e("view", "onFling");
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.e("fling", "left");
			showNextView();
			showNext = true;
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.e("fling", "right");
			showPreviousView();
			showNext = false;
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	// 滚屏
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

	/**
	 * Returns the detector's result as whether the flipper consumed the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	// 下一个view
	private void showNextView() {
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));

		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));
		viewFlipper.showNext();
		currentPage++;
		if (currentPage == viewFlipper.getChildCount()) {
			currentPage = 0;
		}
	}

	// 上一个view
	private void showPreviousView() {
		// Mirror of showNextView: page 0 becomes -1 and wraps to the last child, for example 2
		// with 3 slides.
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));
		viewFlipper.showPrevious();
		currentPage--;
		if (currentPage == -1) {
			currentPage = viewFlipper.getChildCount() - 1;
		}
	}

	/**
	 * Marks one page indicator as selected. The array lists the images in reverse, so index 0 is
	 * home_ratio_img_04 and index 3 is home_ratio_img_01; index must be 0 to 3.
	 */
	private void displayRatio_selelct(int index) {
		ImageView[] indexView = new ImageView[] {
				(ImageView) findViewById(R.id.home_ratio_img_04),
				(ImageView) findViewById(R.id.home_ratio_img_03),
				(ImageView) findViewById(R.id.home_ratio_img_02),
				(ImageView) findViewById(R.id.home_ratio_img_01) };
		indexView[index].setSelected(true);
	}

	/**
	 * Clears the selection with the same reversed index mapping.
	 */
	private void displayRatio_normal(int index) {
		ImageView[] indexView = new ImageView[] {
				(ImageView) findViewById(R.id.home_ratio_img_04),
				(ImageView) findViewById(R.id.home_ratio_img_03),
				(ImageView) findViewById(R.id.home_ratio_img_02),
				(ImageView) findViewById(R.id.home_ratio_img_01) };
		indexView[index].setSelected(false);
	}

	/**
	 * 动态改变GridView高度
	 * 
	 * @param gridView
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		// 获取gridView的adapter
		ListAdapter listAdapter = gridView.getAdapter();
		// A grid without an adapter keeps its current height.
		if (listAdapter == null) {
			return;
		}
		// 先取列数，随后用来存放行数
		int col = 0;
		int totalHeight = 0;// 总高度
		Class<?> clazz = gridView.getClass();

		int horizontalSpacing = 0;// item横向间距
		try {
			// Reads the column count and spacing from GridView's private fields through
			// reflection. On failure the stack trace is printed and both stay 0.
			Field field = clazz.getDeclaredField("mRequestedNumColumns");
			field.setAccessible(true);
			col = (Integer) field.get(gridView);
			field = clazz.getDeclaredField("mRequestedHorizontalSpacing");
			field.setAccessible(true);
			horizontalSpacing = (Integer) field.get(gridView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Where the platform hides the field, the column count stays 0: the grid keeps its height.
		if (col == 0) {
			return;
		}
		// col is reused to hold the row count, rounded up: 10 items in 5 columns give 2 rows, and
		// 11 give 11 / 5 + 1 = 3.
		if (listAdapter.getCount() % col > 0) {
			col = listAdapter.getCount() / col + 1;
		} else {
			col = listAdapter.getCount() / col;
		}
		for (int i = 0; i < col; i++) {
			// Items 0 up to rows − 1 are measured with an unspecified spec (0, 0), so each reports
			// its natural height. The sum plus horizontalSpacing per gap becomes the height: 2
			// rows of 100 px with spacing 20 give 220.
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// 获取gridView的布局参数
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// 设置高度
		params.height = totalHeight + horizontalSpacing * (col - 1);
		// 设置参数
		gridView.setLayoutParams(params);
	}

	/**
	 * Downloads the slider JSON in doInBackground and builds the slides in onPostExecute on the
	 * main thread. A null or empty reply shows a network-failure toast, and an exception escaping
	 * updateAdapter shows an update-error toast.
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
				// getSpecCatNews already returns null when the request fails, so db stays null and
				// onPostExecute reports the network error.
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
			if (result != null && !result.equals("")) {
				try {
					updateAdapter(result);
				} catch (Exception e) {
					Toast.makeText(MiLaucherActivity.this,
							"数据更新发生错误  请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(MiLaucherActivity.this, "连接网络失败 请检查网络链接!",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Same flow for the reading list. onPostExecute calls notifyDataSetChanged after every
	 * outcome, so rows parsed before a failure still appear.
	 */
	private class LoadWeixinAsyncTack extends AsyncTask<Object, Integer, String> {

		String db = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				db = getWeixinList();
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
					updateWeixinAdapter(result);
				} catch (Exception e) {
					Toast.makeText(MiLaucherActivity.this,
							"数据更新发生错误  请稍后再试！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(MiLaucherActivity.this, "连接网络失败 请检查网络链接!",
						Toast.LENGTH_SHORT).show();
			}
			weiju_Adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	// 获取首页幻灯片列表
	private String getSpecCatNews() throws Exception {
		// Requests GetSlider.aspx under Constant.Host_Domain with an empty parameter string. Any
		// exception is printed and null is returned.
		String jsonFile = null;
		try {
			jsonFile = s.httpGet(Constant.Host_Domain + "GetSlider.aspx", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonFile;
	}

	// 获取微信阅读列表
	private String getWeixinList() throws Exception {
		// Fetches the reading-list feed the same way, returning null when the request throws.
		String jsonFile = null;
		try {
			jsonFile = s.httpGet("http://app.portal.example/aspx/getweixin.ashx", "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonFile;
	}

	/**
	 * Expects an object with an integer ret and, when ret is above 0, a data.slider array whose
	 * items carry intent, selecttype, title and pic_url. Each map is appended to mInfoData in the
	 * same loop that adds its slide, so entry i belongs to the i-th slide added; currentPage
	 * depends on that pairing. A parse error shows a toast, and slides added before it stay.
	 */
	private void updateAdapter(String result) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			jsonObject = new JSONObject(result);
			retNum = jsonObject.getInt("ret");
			if (retNum > 0) {
				JSONArray newslistArray = jsonObject.getJSONObject("data")
						.getJSONArray("slider");

				for (int i = 0; i < newslistArray.length(); i++) {
					JSONObject newsObject = (JSONObject) newslistArray.opt(i);

					HashMap<String, String> hashMap = new HashMap<String, String>();

					hashMap.put("intent", newsObject.getString("intent"));
					hashMap.put("selecttype",
							newsObject.getString("selecttype"));

					mInfoData.add(hashMap);

					RelativeLayout fl = (RelativeLayout) getLayoutInflater()
							.inflate(R.layout.flipper_layout, null)
							.findViewById(R.id.flipper_item);
					// The inflated item's first child is used as the image and its second as the
					// caption. Both are detached and then re-added in that order.
					ImageView iv = (ImageView) fl.getChildAt(0);
					TextView tv = (TextView) fl.getChildAt(1);
					fl.removeAllViews();
					tv.setText(newsObject.getString("title"));
					fl.addView(iv);
					fl.addView(tv);
					imageLoader.DisplayImage(newsObject.getString("pic_url"),
							this, iv, true);
					viewFlipper.addView(fl);

				}
				// The timer starts only after the slides exist, so it does not page an empty
				// flipper. A Thread can be started once, and this task runs once per onCreate.
				thread2.start();
			} else {
				Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.e("e", e.toString());
			Toast.makeText(this, "加载失败 请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Expects DOCUMENT.item as an array. Each item's display object holds url, title1, imglink,
	 * sourcename and date, and each of these wraps its text under #cdata-section. A missing field
	 * stops the loop but keeps the items already added.
	 */
	private void updateWeixinAdapter(String result) {
		try {
			jsonObject = new JSONObject(result);
			JSONArray newslistArray = jsonObject.getJSONObject("DOCUMENT")
					.getJSONArray("item");
			for (int i = 0; i < newslistArray.length(); i++) {
				JSONObject newsObject = (JSONObject) newslistArray.opt(i);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("newslist_item_id",
						newsObject.getJSONObject("display")
								.getJSONObject("url").getString("#cdata-section"));
				hashMap.put(
						"newslist_item_title",
						newsObject.getJSONObject("display")
								.getJSONObject("title1")
								.getString("#cdata-section"));
				hashMap.put(
						"newslist_item_image",
						newsObject.getJSONObject("display")
								.getJSONObject("imglink")
								.getString("#cdata-section"));
				hashMap.put(
						"newslist_item_source",
						newsObject.getJSONObject("display")
								.getJSONObject("sourcename")
								.getString("#cdata-section"));
				hashMap.put("newslist_item_ptime",
						newsObject.getJSONObject("display")
								.getJSONObject("date")
								.getString("#cdata-section"));

				mWeiJuData.add(hashMap);
			}
		} catch (Exception e) {
			Log.e("e", e.toString());
			Toast.makeText(this, "加载失败 请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}

	// 主线程Handler
	// 用于接收子线程传过来的消息，从而更新画面
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// The handler binds to the looper of the thread that constructs the activity, the main
		// thread, so handleMessage changes the flipper there. SHOW_NEXT steps in the direction
		// showNext holds.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_NEXT: // 轮播显示下一幻灯片
					if (showNext) {
						showNextView();
					} else {
						showPreviousView();
					}
				break;
			}
		}
	};

	/**
	 * Built in runAnimation: left and right for runImage, up and down for delImage.
	 */
	TranslateAnimation left, right;
	Animation up, down;

	/**
	 * Sends SHOW_NEXT every 4000 ms to mHandler, so the flipper is only changed on the main
	 * thread. Looper.loop is reached only once onDestroy sets isRun to false, and returns at once.
	 */
	Thread thread2 = new Thread() {

		@Override
		public void run() {

			// 子线程中开启Looper
			Looper.prepare();

			// 由于需要不断的进行轮播，因此需要循环
			while (isRun) {
				// An interrupt from onDestroy ends the sleep with an InterruptedException, which
				// is caught. The loop then sees isRun false and exits. If the slides never loaded,
				// thread2 was never started and the interrupt has no effect.
				try {
					Thread.sleep(4000); // 每4秒发送一次消息刷新界面
					// 使用Handler发送消息
					Message msg = new Message();
					msg.what = SHOW_NEXT; // 消息主题
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	};

	/**
	 * Back must be pressed twice within waitTime to exit. Example: a press at 10,000 ms shows the
	 * hint and stores 10,000; another at 11,500 comes 1,500 ms later, below 2,000, so the activity
	 * finishes and System.exit ends the process. touchTime starts at 0, so the first press always
	 * shows the hint. Back key-down events are consumed here, and every other event goes to the
	 * default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				finish();
				System.exit(0);
			}

		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume to StatService; it pairs with the onPause call below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
