// Stand-in for the Tencent X5 browser: page-loading callbacks of the X5 WebView. WebView installs
// an android.webkit.WebViewClient that forwards each event here, with X5 types.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * The defaults answer as android.webkit's client does: no URL override, no intercepted response
 * and a cancelled SSL error. The Adapter hands the outer X5 WebView to each callback, not the
 * inner android.webkit view, and wraps the SSL and request objects in the X5 types.
 */
public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    /** The android.webkit client that WebView installs for an X5 client. */
    static class Adapter extends android.webkit.WebViewClient {

        private final WebView view;
        private final WebViewClient client;

        Adapter(WebView view, WebViewClient client) {
            this.view = view;
            this.client = client;
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(android.webkit.WebView webView, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView webView, String url) {
            client.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(android.webkit.WebView webView, String url) {
            client.onLoadResource(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(android.webkit.WebView webView, int errorCode,
                                    String description, String failingUrl) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView webView,
                                       android.webkit.SslErrorHandler handler,
                                       android.net.http.SslError error) {
            client.onReceivedSslError(view, new SslErrorHandler(handler), new SslError(error));
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(
                android.webkit.WebView webView, android.webkit.WebResourceRequest request) {
            return client.shouldInterceptRequest(view, new WebResourceRequest(request));
        }

        // Called instead of the one above only before Android 5.0.
        @Override
        @SuppressWarnings("deprecation")
        public android.webkit.WebResourceResponse shouldInterceptRequest(
                android.webkit.WebView webView, String url) {
            return client.shouldInterceptRequest(view, url);
        }
    }
}
