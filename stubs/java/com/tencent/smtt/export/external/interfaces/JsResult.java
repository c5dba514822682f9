// Stand-in for the Tencent X5 browser: the result of a JavaScript dialog, wrapping
// android.webkit.JsResult (the app confirms it).
package com.tencent.smtt.export.external.interfaces;

public class JsResult {

    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }
}
