/*
 * Implements the SDK's IX5WebViewClientExtension with a neutral body for every callback. Each void
 * method does nothing, each boolean method returns false, and both onMiscCallBack overloads return
 * null. Because of this, a subclass only needs to override the hooks it cares about, as TRSWebView
 * does with an anonymous subclass that overrides onShowLongClickPopupMenu. When an instance is
 * installed with setWebViewClientExtension, every callback the SDK delivers is received here. Only
 * the overridden ones have any effect, and the rest pass back these defaults.
 */
package com.nordato.insuining.app.widget;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class TRSWebViewClientExtension implements IX5WebViewClientExtension {
    @Override
    public void onReceivedViewSource(String source) {

    }

    /**
     * This hook and the two after it return false, so the extension claims no touch events;
     * override one of them to intercept touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent, View view) {

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent, View view) {

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {

        return false;
    }

    @Override
    public void onPromptScaleSaved() {

    }

    @Override
    public void onShowMutilListBox(String[] items, int[] enabled, int[] selected, int[] groups) {

    }

    @Override
    public void invalidate() {

    }

    @Override
    public void computeScroll(View view) {

    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {

    }

    /**
     * Returns false without changing any scroll values; the over-scroll limits it receives are not
     * used.
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                int maxOverScrollY, boolean isTouchEvent, View view) {

        return false;
    }

    @Override
    public void onPreloadCallback(int code, String message) {

    }

    @Override
    public void onFlingScrollBegin(int velocityX, int velocityY, int currentVelocityY) {

    }

    @Override
    public void onFlingScrollEnd() {

    }

    @Override
    public void onShowListBox(String[] items, int[] enabled, int[] selected, int position) {

    }

    @Override
    public void onHideListBox() {

    }

    @Override
    public void onSoftKeyBoardShow() {

    }

    @Override
    public void onSoftKeyBoardHide(int height) {

    }

    @Override
    public void onDoubleTapStart() {

    }

    @Override
    public void onPinchToZoomStart() {

    }

    @Override
    public void hideAddressBar() {

    }

    @Override
    public void onPreReadFinished() {

    }

    @Override
    public void onReceivedSslErrorCancel() {

    }

    /**
     * False is returned for every url and method; a subclass can decide per url instead.
     */
    @Override
    public boolean allowJavaScriptOpenWindowAutomatically(String url, String method) {

        return false;
    }

    /**
     * The JsResult is neither confirmed nor cancelled here.
     */
    @Override
    public boolean notifyAutoAudioPlay(String url, JsResult jsResult) {

        return false;
    }

    @Override
    public void handlePluginTag(String url, String source, boolean isLoaded, String extra) {

    }

    @Override
    public void onResponseReceived(WebResourceRequest request, WebResourceResponse response, int code) {

    }

    @Override
    public void onSetButtonStatus(boolean canGoBack, boolean canGoForward) {

    }

    @Override
    public void onNativeCrashReport(int code, String message) {

    }

    /**
     * The base returns false; TRSWebView's subclass returns true after it schedules its popup
     * button work.
     */
    @Override
    public boolean onShowLongClickPopupMenu() {

        return false;
    }

    /**
     * False for every url, so this extension never handles a url before the normal loading path.
     */
    @Override
    public boolean preShouldOverrideUrlLoading(IX5WebViewExtension extension, String url) {

        return false;
    }

    @Override
    public void onMissingPluginClicked(String url, String mimeType, String source, int code) {

    }

    /**
     * The callback is never invoked, and false is returned.
     */
    @Override
    public boolean notifyJavaScriptOpenWindowsBlocked(String url, String[] blockedUrls, ValueCallback<Boolean> callback, boolean isUserGesture) {

        return false;
    }

    @Override
    public void onHistoryItemChanged() {

    }

    @Override
    public void onUrlChange(String oldUrl, String newUrl) {

    }

    @Override
    public void onFakeLoginRecognised(Bundle bundle) {

    }

    @Override
    public void onReportHtmlInfo(int type, String content) {

    }

    @Override
    public void onInputBoxTextChanged(IX5WebViewExtension extension, String text) {

    }

    @Override
    public void showTranslateBubble(int x, String originText, String translateText, int errorCode) {

    }

    @Override
    public void onPrefetchResourceHit(boolean hit) {

    }

    @Override
    public void onReportAdFilterInfo(int type, int count, String url, boolean blocked) {

    }

    @Override
    public void onMetricsSavedCountReceived(String alias, boolean isCancel, long count, String url, int errorCode) {

    }

    /**
     * Both overloads return null for every api name, so callers get no object from this extension.
     */
    @Override
    public Object onMiscCallBack(String api, Bundle bundle) {

        return null;
    }

    @Override
    public Object onMiscCallBack(String api, Bundle bundle, Object a, Object b, Object c, Object d) {

        return null;
    }

    @Override
    public void documentAvailableInMainFrame() {

    }

    @Override
    public void onTransitionToCommitted() {

    }

    @Override
    public void didFirstVisuallyNonEmptyPaint() {

    }

    @Override
    public void onUploadProgressStart(int total) {

    }

    @Override
    public void onUploadProgressChange(int current, int total, String url) {

    }

    @Override
    public void onSlidingTitleOffScreen(int offsetX, int offsetY) {

    }

    /**
     * This overload has no View parameter; it is separate from the five-argument onScrollChanged
     * above, and both are empty.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

    }
}
