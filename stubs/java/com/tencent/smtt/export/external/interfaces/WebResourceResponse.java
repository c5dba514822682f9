// Stand-in for the Tencent X5 browser: a response the app returns from shouldInterceptRequest.
// It is an android.webkit.WebResourceResponse, so the adapter hands it to android.webkit as is.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
