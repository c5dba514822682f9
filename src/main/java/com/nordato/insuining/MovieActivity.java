/*
 * Shows a web page from the app's host domain in a WebView, with JavaScript on and caching off,
 * plus buttons for closing, refreshing and moving back or forward through the page history. The
 * WebViewClient keeps links inside the WebView, shows the progress bar while resources load and,
 * when a page finishes, swaps the refresh button back in and enables back and forward according to
 * the history. The hardware back key steps back through that history before leaving the activity.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class MovieActivity extends Activity {
	WebView webView;
	Button webView_back,webView_Refresh,web_Back,web_Forward;
	TextView webView_title;
	ProgressBar webview_progress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.movie_activity);
		super.onCreate(savedInstanceState);
		this.webView = (WebView) findViewById(R.id.webview);
		this.webView_back = (Button) findViewById(R.id.webview_back);
		this.webView_Refresh = (Button) findViewById(R.id.webview_refresh);
		this.web_Back = (Button) findViewById(R.id.web_back);
		this.web_Forward = (Button) findViewById(R.id.web_forward);
		this.webView_title = (TextView) findViewById(R.id.webview_title);
		this.webview_progress = (ProgressBar) findViewById(R.id.webview_progress);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
		webView.loadUrl(Constant.Host_Domain+"movie.html");
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onLoadResource(WebView view, String url) {
				// onLoadResource fires for every resource, so the progress bar shows and refresh
				// hides for each one until onPageFinished reverses it.
				webview_progress.setVisibility(view.VISIBLE);//显示
				webView_Refresh.setVisibility(view.GONE);//隐藏
				super.onLoadResource(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				view.loadUrl(url);
				// Returning true after loadUrl tells the WebView the app has handled the
				// navigation itself.
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Back and forward are enabled only when the history allows them, and this is
				// rechecked after each finished page.
				if(webView.canGoBack()){
					web_Back.setEnabled(true);
				}else{
					web_Back.setEnabled(false);
				}
				if(webView.canGoForward()){
					web_Forward.setEnabled(true);
				}else{
					web_Forward.setEnabled(false);
				}
				webview_progress.setVisibility(view.GONE);//隐藏
				webView_Refresh.setVisibility(view.VISIBLE);//显示
				super.onPageFinished(view, url);
			}
		});
		
		webView_Refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mirrors onLoadResource so the spinner shows at once, before the reload's first
				// resource arrives.
				webview_progress.setVisibility(v.VISIBLE);//显示
				webView_Refresh.setVisibility(v.GONE);//隐藏
				webView.reload();//刷新
			}
		});
		web_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goBack(); //后退 
			}
		});
		web_Forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goForward();//前进 
			}
		});
		webView_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});	
	
}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		// With no page history left, the key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			//后退
			webView.goBack(); 
	         consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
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
