/*
 * Shows one news article: it fetches JSON from GetNewsDetail.aspx off the UI thread, renders it as
 * HTML in a WebView, and then sets up sharing and a comment bar for that article. onCreate applies
 * the text-size preference, starts a Connection task with a query built from the intent's id, cid
 * and action, and reruns that task on refresh. getDetail fills the topic fields and url as it
 * parses; once the HTML is loaded, a delayed message reaches handleMessage, which builds the share
 * object and then the comment bar that uses both. The progress bar and refresh button swap
 * visibility around each load.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.socialization.CommentFilter;
import cn.sharesdk.socialization.QuickCommentBar;
import cn.sharesdk.socialization.Socialization;

import com.baidu.mobstat.StatService;
import com.nordato.insuining.services.SyncHttp;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailActivity extends Activity implements Handler.Callback,
View.OnClickListener{

	private String titleString,contentString,topicId,topicTitle,topicPublishTime,topicAuthor;
	private WebView webView;
	private static ProgressBar headerProgress = null;
	private static Button backButton,refreshButton;
	private String testImage;
	private OnekeyShare oks;
	private QuickCommentBar qcBar;
	private CommentFilter filter;
	private String set_textsize;
	private String url = null; 
	int screenWidth,screenHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		Intent intent = this.getIntent();
	    Bundle bundle = intent.getExtras();
	    String aid = bundle.getString("id");
	    String cid = bundle.getString("cid");
	    String action = bundle.getString("action");
	    headerProgress=(ProgressBar)this.findViewById(R.id.news_refresh_progress);
		backButton = (Button)findViewById(R.id.newsdetail_titlebar_back);
		refreshButton = (Button) findViewById(R.id.newsdetail_titlebar_refresh);
		webView=(WebView)this.findViewById(R.id.news_detail_view);
		WebSettings webSetings = webView.getSettings();
		// The block is lifted in onPageFinished once the page itself has loaded.
		webSetings.setBlockNetworkImage(true);//防止图片未加载完成就显示
		webSetings.setJavaScriptEnabled(false);//禁止网页脚本执行
		//此处可以修改字号等显示样式
		String set_textsize = PreferenceManager.getDefaultSharedPreferences(NewsDetailActivity.this).getString("set_textsize", "中");
		if (set_textsize.equals("特大")) {
			webSetings.setTextSize(WebSettings.TextSize.LARGEST);
		}
		else if (set_textsize.equals("大")) {
			webSetings.setTextSize(WebSettings.TextSize.LARGER);
		}
		else if (set_textsize.equals("中")) {
			webSetings.setTextSize(WebSettings.TextSize.NORMAL);
		}
		else if (set_textsize.equals("小")) {
			webSetings.setTextSize(WebSettings.TextSize.SMALLER);
		}
		webSetings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}

		});
		// onPageFinished undoes what Connection.onPreExecute did, hiding the progress bar and
		// showing refresh again.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				headerProgress.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
			}
		});
		// The three extras go straight into the query string, and getDetail receives this whole
		// string as its id.
		new Connection().execute("aid="+aid+"&cid="+cid+"&action="+action);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Drops the WebView's cached resources, including disk files, before the article
				// is fetched again.
				webView.clearCache(true);
				new Connection().execute("aid="+aid+"&cid="+cid+"&action="+action);
			}
		});
		ShareSDK.initSDK(this);
		ShareSDK.registerService(Socialization.class);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// initOnekeyShare must run first, because initQuickCommentBar hands oks to the comment
		// bar, which would otherwise get the previous or a null share object.
		initOnekeyShare();
		initQuickCommentBar();
		return false;
	}
	/**
	 * id is the full query string, e.g. "aid=5&cid=2&action=x", and it also becomes topicId for
	 * the comment bar.
	 */
	private String getDetail(String id) throws Exception {
		Log.e("id", id);
		SyncHttp s = new SyncHttp();
		JSONObject jsonObject;
		int retCode;
		String retStr = null;
		String jsonFile = s.httpGet(Constant.Host_Domain + "GetNewsDetail.aspx", id);
		if(jsonFile != null){
			jsonObject = new JSONObject(jsonFile);
			retCode = jsonObject.getInt("ret");
			// url is read before ret is checked, so a reply without a url field throws and the
			// task reports a network failure.
			url = jsonObject.getString("url");
			// Only ret 0 means success; any other value returns null.
			if (retCode==0)
			{
				JSONObject dataObject = jsonObject.getJSONObject("data");
				JSONArray newsArray = dataObject.getJSONArray("newsdata");
				// Each item rebuilds retStr from scratch, so with several items only the last
				// one's HTML is returned, and the topic fields hold its values.
				for (int i = 0; i < newsArray.length(); ++i)
				{
					JSONObject newsObject = (JSONObject) newsArray.opt(i);
					this.titleString = newsObject.getString("title");
					this.contentString = newsObject.getString("content");
					this.topicId = id;
					// Only the title used for comments and sharing has &nbsp; turned into spaces;
					// the HTML heading keeps the raw title.
					this.topicTitle = this.titleString.replace("&nbsp;", " ");
					this.topicPublishTime = newsObject.getString("ptime");
					this.topicAuthor = newsObject.getString("source");
					retStr = "<p align=\"left\" style=\"font-size:120%;\">" + titleString + "</p>";
					retStr += "<p align=\"left\" style=\"color:#666;font-size:12px;\">"
							+ newsObject.getString("source")+" "+newsObject.getString("ptime") + "</p>";
					retStr += "<p style=\"font-size:120%;line-height:30px;\">"+contentString+"</p>";
					retStr += "<p align=\"right\">编辑：" + newsObject.getString("editor")	+ "</p>";
				}
				Log.e("返回",retStr);
				return retStr;
			}
		}
		return retStr;
	}
	
	private class Connection extends AsyncTask<String, Integer, String> {
		String retStr = null;
		@Override
		protected void onPreExecute() {
			refreshButton.setVisibility(View.GONE);
			headerProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
		
			try {
				retStr = getDetail(params[0]);
			} catch (Exception e) {
				// 失败时返回null，由onPostExecute提示
				e.printStackTrace();
			}
			return retStr;
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// With a null base URL the page is treated as about:blank; the prepended style
				// block adds body padding.
				webView.loadDataWithBaseURL(null,"<style media='screen and (-webkit-device-pixel-ratio: 2.0)'>body{padding:5px;}h3 {text-align:center}</style>"+result, "text/html", "utf-8", null);
				new Thread(){
			    	    public void run() {
			    	    	// Posts message 1 with a 100 ms delay and this activity as the
			    	    	// Handler.Callback, so handleMessage runs after the HTML load has
			    	    	// started.
			    	    	UIHandler.sendEmptyMessageDelayed(1, 100, NewsDetailActivity.this);
			    	    }
			    	}.start(); 
			} 
			else {
				Toast.makeText(NewsDetailActivity.this, "连接网络失败", Toast.LENGTH_SHORT).show();
				// No page loads, so onPageFinished won't run: the refresh button comes back here.
				headerProgress.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
			}
		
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
	
	
	 private void initQuickCommentBar() {
		qcBar = (QuickCommentBar) findViewById(R.id.qcBar);

		qcBar.setTopic(
				topicId, 						 		// 话题id
				topicTitle, 					 		// 话题标题
				topicPublishTime, 								// 话题的发布时间
				topicAuthor);	// 话题作者
		qcBar.getBackButton().setOnClickListener(this);
		qcBar.setAuthedAccountChangeable(false);
		
		CommentFilter.Builder builder = new CommentFilter.Builder();
		
		// 一个非常简单的过滤规则。当用户输入空字符时，阻止用户发送评论
		builder.append(new CommentFilter.FilterItem() {
			@Override
			public boolean onFilter(String text) {
				// Returning true blocks the comment when it is empty, whitespace only, or the word
				// null in any case.
				if (TextUtils.isEmpty(text) || text.trim().length() <= 0
						|| text.trim().toLowerCase().equals("null")) {
					return true;
				}
				return false;
			}
			
			@Override
			public int getFilterCode() {
				return 0;
			}
		});
		// 评论超过140个字时，阻止用户发送
		builder.append(new CommentFilter.FilterItem() {
			@Override
			public boolean onFilter(String text) {
				if (text != null) {
					text = text.trim();
					// The text is blocked when limiting it to 140 with R.toWordText gives a
					// different length than the trimmed text.
					String limited = cn.sharesdk.framework.utils.R.toWordText(text, 140);
					if(limited.length() != text.length()) {
						return true;
					}
				}
				return false;
			}
			
			@Override
			public int getFilterCode() {
				return 0;
			}
		});
		filter = builder.build();
		qcBar.setCommentFilter(filter);
		qcBar.setOnekeyShare(oks);
	}
	
	private void initOnekeyShare() {
		// Every field comes from the last getDetail run, so topicTitle and url must be set before
		// this is called; the share text joins the title and url with no separator.
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.logo40, getString(R.string.app_name));
		
		// title标题
		oks.setTitle(topicTitle);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(topicTitle+url);
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://app.citynews.example/release/logo2.jpg");
		// url是分享内容的链接
		oks.setUrl(url);
		// comment是我对这条分享的评论
		oks.setComment("评论");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://app.citynews.example");
	}
	
	@Override
	public void onClick(View v) {
		// Only the comment bar's back button is registered with this listener, and clicking it
		// closes the activity.
		if (v.equals(qcBar.getBackButton())) {
			finish();
		}
	}
		
}
