/*
 * Shows any web page passed in by the caller, with its title, in a WebView with refresh, back,
 * forward and close buttons. onCreate reads the URL from the "intent" extra and the heading from
 * the "title" extra, enables JavaScript, loads the page and installs a WebViewClient that keeps
 * links in this view. After each load the back and forward buttons are enabled to match the
 * history, and the progress bar gives way to the refresh button; a refresh click reverses that and
 * reloads. The close button tears the WebView down before finishing, while the hardware back key
 * goes back through page history first.
 */
package com.nordato.insuining;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewCommonActivity extends Activity {
	WebView webView;
	Button webView_Refresh, web_Back, web_Forward, webView_back;
	TextView webView_title;
	ProgressBar webview_progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_common);
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Callers put the page address under the key "intent" and its heading under "title";
		// getExtras is null if the intent carries no extras.
		String url = bundle.getString("intent");
		String title = bundle.getString("title");

		webView = (WebView) findViewById(R.id.webview);
		webView_back = (Button) findViewById(R.id.webview_back);
		webView_Refresh = (Button) findViewById(R.id.webview_refresh);
		web_Back = (Button) findViewById(R.id.web_back);
		web_Forward = (Button) findViewById(R.id.web_forward);
		webView_title = (TextView) findViewById(R.id.webview_title);
		webView_title.setText(title);
		webview_progress = (ProgressBar) findViewById(R.id.webview_progress);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			// Returning true after loading the URL here keeps every followed link inside this
			// WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			// Called after each load and reload, so the back and forward buttons track the history
			// and the refresh button returns once loading ends.
			public void onPageFinished(WebView view, String url) {
				if (webView.canGoBack()) {
					web_Back.setEnabled(true);
				} else {
					web_Back.setEnabled(false);
				}
				if (webView.canGoForward()) {
					web_Forward.setEnabled(true);
				} else {
					web_Forward.setEnabled(false);
				}
				webview_progress.setVisibility(View.GONE);
				webView_Refresh.setVisibility(View.VISIBLE);
				Log.e("ff", "finish");
				super.onPageFinished(view, url);
			}
		});

		// 刷新
		webView_Refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar stands in for the refresh button until onPageFinished swaps
				// them back.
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
				// Child views are removed and the WebView is destroyed before finish, so its page
				// stops and its resources are released at once; the WebView must not be touched
				// after this.
				webView.removeAllViews();
				webView.destroy();
				finish();
			}
		});
	}

	/**
	 * One back press goes back one page while history exists; otherwise the default back handling
	 * runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
