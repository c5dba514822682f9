// Stand-in for the Tencent X5 browser: the X5 WebView, a FrameLayout holding an
// android.webkit.WebView that does the loading, scripting and rendering.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

import java.util.Map;

public class WebView extends android.widget.FrameLayout {

    private final android.webkit.WebView webView;
    private WebSettings settings;

    // For layouts that name this class directly.
    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, null, false);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr,
                   Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr);
        webView = new InnerWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (javaScriptInterfaces != null) {
            for (Map.Entry<String, Object> e : javaScriptInterfaces.entrySet()) {
                webView.addJavascriptInterface(e.getValue(), e.getKey());
            }
        }
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public WebSettings getSettings() {
        if (settings == null) {
            settings = new WebSettings(webView.getSettings());
        }
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(new WebViewClient.Adapter(this, client));
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(new WebChromeClient.Adapter(this, client));
    }

    // The X5 core's own hooks (long-press popup, list boxes...) have no android.webkit
    // counterpart, so the extension is never called; text selection goes through startActionMode.
    public void setWebViewClientExtension(IX5WebViewClientExtension extension) {
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public HitTestResult getHitTestResult() {
        return new HitTestResult(webView.getHitTestResult());
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    public void destroy() {
        webView.destroy();
    }

    // Touches land on the inner view, so its listeners are the ones that fire.
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        webView.setOnTouchListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        webView.setOnLongClickListener(l);
    }

    public static class HitTestResult {

        private final android.webkit.WebView.HitTestResult result;

        HitTestResult(android.webkit.WebView.HitTestResult result) {
            this.result = result;
        }

        public String getExtra() {
            return result.getExtra();
        }
    }

    // Action modes (the text-selection menu) start through this view, so a subclass overriding
    // startActionMode sees them.
    private class InnerWebView extends android.webkit.WebView {

        InnerWebView(Context context) {
            super(context);
        }

        @Override
        public ActionMode startActionMode(ActionMode.Callback callback, int type) {
            return WebView.this.startActionMode(callback, type);
        }
    }
}
