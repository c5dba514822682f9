/*
 * Hosts a Tencent X5 WebView that loads either the URL handed to the fragment or a fallback news
 * page, with JavaScript and a JSObject bridge turned on. onCreateView finds the views and runs
 * setWebViewOption to set caching, JavaScript and the two clients, and only then loads the page.
 * The chrome client drives the progress bar. The view client keeps every link inside this WebView,
 * re-bridges JSObject for each new URL, and after each page load wires a share action into the
 * page.
 */
package com.nordato.insuining.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nordato.insuining.R;
import com.nordato.insuining.app.JSObject;
import com.nordato.insuining.library.fragment.TRSFragment;
import com.nordato.insuining.library.util.AppUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.Random;

public class TRSWebViewFragment extends TRSFragment {
    private WebView mWebView;
    private ProgressBar progress;
    /**
     * Created in setWebViewOption and reused by the view client on every navigation.
     */
    private JSObject jsObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = (WebView) view.findViewById(R.id.trs_web_view);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        // Settings and clients must be in place before loadUrl, or the first page would load
        // without JavaScript, the bridge or progress callbacks.
        setWebViewOption();
        mWebView.loadUrl(getUrl());
        return view;
    }

    private void setWebViewOption() {
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // JSObject is bound to the current activity and attached to the WebView for the starting
        // URL.
        jsObject = new JSObject(getActivity());
        jsObject.bridge(mWebView, getUrl(), null);

        // App cache files go into the application's cache directory when one is returned;
        // otherwise the WebView keeps its default path.
        File appCacheDir = getActivity().getApplicationContext().getCacheDir();
        if (appCacheDir != null) {
            mWebView.getSettings().setAppCachePath(appCacheDir.getAbsolutePath());
        }

        // Network types 3 and 4 from AppUtil use LOAD_DEFAULT, which follows normal HTTP caching;
        // any other value uses LOAD_CACHE_ELSE_NETWORK, which serves a cached copy, even an
        // expired one, before going to the network.
        int networkType = AppUtil.getNetWorkType(getActivity());
        if (networkType == 3 || networkType == 4) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);// 可用JS
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(false);// 不显示放大缩小按钮
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setWebViewClient(new TRSWebViewClient());
        mWebView.setWebChromeClient(new TRSWebChromeClient());
    }

    private class TRSWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Below 100 the bar is shown and advanced; at 100 the final value is set and the bar
            // is removed from layout.
            if (newProgress < 100) {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(newProgress);
            } else {
                progress.setProgress(newProgress);
                progress.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class TRSWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bridge is attached for the new URL before it loads here; returning true tells
            // the WebView the app handled the navigation itself, so links stay in this view.
            jsObject.bridge(view, url, null);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The script takes the element with id "operate" and sets the click handler of its
            // fourth link to call JSObject.shareOnWeb with the page title and address; pages
            // without that element or with fewer than four links only raise a script error.
            mWebView.evaluateJavascript("var as = document.getElementById(\"operate\").getElementsByTagName(\"a\");" +
                    "       as[3].onclick = function(){" +
                    "       window.JSObject.shareOnWeb(document.title,location.href);" +
                    "   }", null);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // Cancelling the handler stops the load when the certificate check fails.
            handler.cancel();
        }
    }

    @Override
    public String getUrl() {
        // 网页栏目带有自己的地址
        if (super.getUrl() != null) return super.getUrl();
        // With no URL from the base class, a random number from 0 to 9999 is added as the query,
        // so repeated calls return different strings.
        return "https://news.example/h5/?" + new Random().nextInt(10000);
    }

}
