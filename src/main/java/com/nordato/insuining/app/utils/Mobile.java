/*
 * Bridges page script calls to ReadNewsVoiceUtil. Script calls arrive off the main thread, so
 * toggleVoice and setPagePlaying post their work to the main looper through one Handler; page
 * state is reported by running window.onVoiceState in the WebView. The context argument is not
 * stored.
 */
package com.nordato.insuining.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.nordato.insuining.app.widget.TRSWebView;

/**
 * 注册为 "mobile" 的 JS 接口：页面的朗读按钮通过它开始、暂停朗读；朗读继续或结束时通知页面。
 * 没有朗读工具或 WebView 的页面（传 null）不响应朗读。
 */
public class Mobile {
    private final ReadNewsVoiceUtil mVoiceUtil;
    private final TRSWebView mWebView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Mobile(Context context, ReadNewsVoiceUtil voiceUtil, TRSWebView webView) {
        mVoiceUtil = voiceUtil;
        mWebView = webView;
    }

    /**
     * 朗读按钮：未开始则从头读，正在读则暂停，已暂停则继续
     */
    @JavascriptInterface
    public void toggleVoice() {
        if (mVoiceUtil == null) return;
        mMainHandler.post(() -> {
            if (mVoiceUtil.isNewVoice()) {
                mVoiceUtil.startSpeak();
            } else if (mVoiceUtil.isPauseSpeak()) {
                mVoiceUtil.resumeSpeak();
            } else {
                mVoiceUtil.pauseSpeak();
            }
            // Reads the state after the action inside the same posted task, so the page sees the
            // result of this toggle.
            setPagePlaying(mVoiceUtil.isSpeaking());
        });
    }

    public void resumeVoice() {
        setPagePlaying(true);
    }

    public void onVoiceCompelete() {
        setPagePlaying(false);
    }

    private void setPagePlaying(boolean playing) {
        if (mWebView == null) return;
        // The guard on window.onVoiceState keeps pages without that function from raising a script
        // error.
        mMainHandler.post(() -> mWebView.evaluateJavascript(
                "window.onVoiceState && window.onVoiceState(" + playing + ");", null));
    }
}
