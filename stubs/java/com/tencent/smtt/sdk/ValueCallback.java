// Stand-in for the Tencent X5 browser: a value callback. It is an android.webkit.ValueCallback,
// so WebView passes it to android.webkit unchanged.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
