// Stand-in for the Tencent X5 browser: the SSL error passed to WebViewClient.onReceivedSslError,
// wrapping android.net.http.SslError (the app reads nothing from it).
package com.tencent.smtt.export.external.interfaces;

public class SslError {

    private final android.net.http.SslError error;

    public SslError(android.net.http.SslError error) {
        this.error = error;
    }
}
