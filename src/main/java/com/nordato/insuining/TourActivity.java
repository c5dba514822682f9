/*
 * Shows one fixed web page in a WebView with a toolbar of refresh, back, forward and close
 * buttons. onCreate binds the views, enables JavaScript and DOM storage, starts the load, then
 * installs a WebViewClient that keeps followed links inside the same view. Each finished page sets
 * the back and forward buttons from the WebView's history and swaps the progress bar for the
 * refresh button; a refresh click does the reverse before reloading. The hardware back key walks
 * the page history first. onResume and onPause report the screen to StatService.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class TourActivity extends Activity {
	WebView webView;
	Button webView_Refresh,web_Back,web_Forward,webView_back;
	TextView webView_title;
	ProgressBar webview_progress;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tour_activity);
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.webview);
		webView_back = (Button) findViewById(R.id.webview_back);
		webView_Refresh = (Button) findViewById(R.id.webview_refresh);
		web_Back = (Button) findViewById(R.id.web_back);
		web_Forward = (Button) findViewById(R.id.web_forward);
		webView_title = (TextView) findViewById(R.id.webview_title);
		webview_progress = (ProgressBar) findViewById(R.id.webview_progress);
		
		
		webView.getSettings().setJavaScriptEnabled(true); //支持javascript
		webView.getSettings().setDomStorageEnabled(true);//使用localStorage则必须打开
		
		webView.loadUrl("http://m.mafengwo.cn/mdd/14238");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			// Loading the URL into the same view and returning true keeps navigation inside this
			// WebView instead of handing the link to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// 在当前webview中打开链接
				view.loadUrl(url);
				return true;
			}
			// Runs after every page load, reloads included, so the back and forward buttons follow
			// the current history and the progress bar shown by a refresh is hidden again.
			public void onPageFinished(WebView view, String url) {
				if (webView.canGoBack()){
					web_Back.setEnabled(true);
				} else {
					web_Back.setEnabled(false);
				}
				if (webView.canGoForward()){
					web_Forward.setEnabled(true);
				} else {
					web_Forward.setEnabled(false);
				}
				webview_progress.setVisibility(View.GONE);
				webView_Refresh.setVisibility(View.VISIBLE);
				Log.e("ff","finish");
				super.onPageFinished(view, url);
			}
		});

		// 刷新
		webView_Refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar replaces the refresh button until onPageFinished swaps them
				// back, so this button cannot start a second reload while one is running.
				webview_progress.setVisibility(View.VISIBLE);
				webView_Refresh.setVisibility(View.GONE);
				webView.reload();
			}
		});
		web_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});
		web_Forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		webView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Consumes the back key while the WebView has history, so one press goes back one page; with
	 * no history it falls through to the default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause are paired so the statistics library sees each visit to this screen
		// open and close.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
