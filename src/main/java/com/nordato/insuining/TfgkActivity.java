/*
 * Shows a fixed mobile web page in a WebView with JavaScript on and caching off, plus buttons for
 * reload, history back and forward, and closing the screen. The WebViewClient keeps followed links
 * inside the view and shows the progress bar in place of the reload button while resources load.
 * On each finished page it sets the back and forward buttons from the view's history and restores
 * the reload button. The hardware back key walks the history before it closes the activity.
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

public class TfgkActivity extends Activity {

    WebView webView;
    Button webView_back, webView_Refresh, web_Back, web_Forward;
    TextView webView_title;
    ProgressBar webview_progress;

    @Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.govnew_activity);
        super.onCreate(savedInstanceState);
        webView = (WebView) this.findViewById(R.id.webview);
        webView_back = (Button) this.findViewById(R.id.webview_back);
        webView_Refresh = (Button) this.findViewById(R.id.webview_refresh);
        web_Back = (Button) this.findViewById(R.id.web_back);
        web_Forward = (Button) this.findViewById(R.id.web_forward);
        webView_title = (TextView) this.findViewById(R.id.webview_title);
        webview_progress = (ProgressBar) this.findViewById(R.id.webview_progress);

        webView.getSettings().setJavaScriptEnabled(true);//设置js
        // LOAD_NO_CACHE makes every load and reload go to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 加载webview
        webView.loadUrl("http://govinfo.portal.example/mobile/");
        webView.setWebViewClient(new WebViewClient() {
            // Called for each resource, so the progress bar is shown again and again during a
            // load; onPageFinished hides it.
            public void onLoadResource(WebView view, String url) {
                webview_progress.setVisibility(View.VISIBLE);
                webView_Refresh.setVisibility(View.GONE);
                super.onLoadResource(view, url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点击的链接在当前WebView中打开
                view.loadUrl(url);
                // Returning true marks the URL as handled, since it has already been loaded into
                // this view.
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                // Back and forward are synced with the history only when a page finishes loading.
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
                super.onPageFinished(view, url);
            }
        });
        webView_Refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows progress at once; onPageFinished switches the views back.
                webview_progress.setVisibility(View.VISIBLE);
                webView_Refresh.setVisibility(View.GONE);
                webView.reload();// 刷新当前URL
            }
        });
        web_Back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.goBack();
            }
        });
        web_Forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.goForward();
            }
        });

        webView_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TfgkActivity.this.finish();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no history left, the key falls through to the default handling, which leaves the
        // screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
}
