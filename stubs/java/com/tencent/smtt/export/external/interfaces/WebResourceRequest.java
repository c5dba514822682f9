// Stand-in for the Tencent X5 browser: a request seen by WebViewClient.shouldInterceptRequest,
// wrapping the android.webkit one.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public class WebResourceRequest {

    private final android.webkit.WebResourceRequest request;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        this.request = request;
    }

    public Uri getUrl() {
        return request.getUrl();
    }
}
