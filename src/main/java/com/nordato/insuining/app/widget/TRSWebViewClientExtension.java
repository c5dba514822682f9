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

/**
 * Base implementation of the X5 client extension. Every hook is empty or returns false or null, so
 * an instance changes nothing until a subclass overrides a hook. TRSWebView overrides only
 * onShowLongClickPopupMenu.
 */
public class TRSWebViewClientExtension implements IX5WebViewClientExtension {
    @Override
    public void onReceivedViewSource(String s) {

    }

    /**
     * The three touch hooks all return false and ignore the passed view, leaving touch events to
     * the WebView's normal handling.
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
    public void onShowMutilListBox(String[] strings, int[] ints, int[] ints1, int[] ints2) {

    }

    @Override
    public void invalidate() {

    }

    @Override
    public void computeScroll(View view) {

    }

    @Override
    public void onOverScrolled(int i, int i1, boolean b, boolean b1, View view) {

    }

    @Override
    public void onScrollChanged(int i, int i1, int i2, int i3, View view) {

    }

    /**
     * All scroll-limit arguments are ignored. A subclass that needs custom over-scroll has to
     * override this.
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                int maxOverScrollY, boolean isTouchEvent, View view) {

        return false;
    }

    @Override
    public void onPreloadCallback(int i, String s) {

    }

    @Override
    public void onFlingScrollBegin(int velocityX, int velocityY, int currentVelocityY) {

    }

    @Override
    public void onFlingScrollEnd() {

    }

    @Override
    public void onShowListBox(String[] strings, int[] ints, int[] ints1, int position) {

    }

    @Override
    public void onHideListBox() {

    }

    @Override
    public void onSoftKeyBoardShow() {

    }

    @Override
    public void onSoftKeyBoardHide(int i) {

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
     * Returns false for every url and method. Callers get the same answer for GET and POST.
     */
    @Override
    public boolean allowJavaScriptOpenWindowAutomatically(String url, String method) {

        return false;
    }

    @Override
    public boolean notifyAutoAudioPlay(String url, JsResult jsResult) {

        return false;
    }

    @Override
    public void handlePluginTag(String url, String source, boolean isLoaded, String s1) {

    }

    @Override
    public void onResponseReceived(WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse, int i) {

    }

    @Override
    public void onSetButtonStatus(boolean a, boolean b) {

    }

    @Override
    public void onNativeCrashReport(int i, String s) {

    }

    /**
     * A subclass that returns true here, as TRSWebView does, must build or adjust the popup
     * itself.
     */
    @Override
    public boolean onShowLongClickPopupMenu() {

        return false;
    }

    @Override
    public boolean preShouldOverrideUrlLoading(IX5WebViewExtension ix5WebViewExtension, String s) {

        return false;
    }

    @Override
    public void onMissingPluginClicked(String url, String s, String s1, int i) {

    }

    @Override
    public boolean notifyJavaScriptOpenWindowsBlocked(String url, String[] strings, ValueCallback<Boolean> valueCallback, boolean b) {

        return false;
    }

    @Override
    public void onHistoryItemChanged() {

    }

    @Override
    public void onUrlChange(String s, String s1) {

    }

    @Override
    public void onFakeLoginRecognised(Bundle bundle) {

    }

    @Override
    public void onReportHtmlInfo(int type, String content) {

    }

    @Override
    public void onInputBoxTextChanged(IX5WebViewExtension ix5WebViewExtension, String s) {

    }

    @Override
    public void showTranslateBubble(int x, String originText, String translateText, int errorCode) {

    }

    @Override
    public void onPrefetchResourceHit(boolean b) {

    }

    @Override
    public void onReportAdFilterInfo(int type, int i1, String url, boolean b) {

    }

    @Override
    public void onMetricsSavedCountReceived(String alias, boolean isCancel, long l2, String url, int errorCode) {

    }

    /**
     * Both onMiscCallBack overloads return null for any api name. A subclass overriding one should
     * consider the other.
     */
    @Override
    public Object onMiscCallBack(String api, Bundle bundle) {

        return null;
    }

    @Override
    public Object onMiscCallBack(String s, Bundle bundle, Object o, Object o1, Object o2, Object o3) {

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
    public void onUploadProgressStart(int i) {

    }

    @Override
    public void onUploadProgressChange(int i, int i1, String s) {

    }

    @Override
    public void onSlidingTitleOffScreen(int i, int i1) {

    }

    /**
     * This overload has no View argument and is separate from the one above. Overriding only one
     * leaves the other empty.
     */
    @Override
    public void onScrollChanged(int i, int i1, int i2, int i3) {

    }
}
