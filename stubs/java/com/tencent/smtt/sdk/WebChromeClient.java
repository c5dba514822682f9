// Stand-in for the Tencent X5 browser: browser-chrome callbacks of the X5 WebView. WebView
// installs an android.webkit.WebChromeClient that forwards each event here, with X5 types.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    // android.webkit never asks for this; its file picking arrives at onShowFileChooser.
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }

    /** Options of a file-chooser request, wrapping android.webkit's. */
    public static class FileChooserParams {

        private final android.webkit.WebChromeClient.FileChooserParams params;

        FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            this.params = params;
        }
    }

    /** The android.webkit client that WebView installs for an X5 client. */
    static class Adapter extends android.webkit.WebChromeClient {

        private final WebView view;
        private final WebChromeClient client;

        Adapter(WebView view, WebChromeClient client) {
            this.view = view;
            this.client = client;
        }

        @Override
        public void onProgressChanged(android.webkit.WebView webView, int newProgress) {
            client.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView webView, String title) {
            client.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView webView, String url, String message,
                                 android.webkit.JsResult result) {
            return client.onJsAlert(view, url, message, new JsResult(result));
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView webView,
                                         android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         android.webkit.WebChromeClient.FileChooserParams params) {
            return client.onShowFileChooser(view, filePathCallback::onReceiveValue,
                    new com.tencent.smtt.sdk.WebChromeClient.FileChooserParams(params));
        }
    }
}
