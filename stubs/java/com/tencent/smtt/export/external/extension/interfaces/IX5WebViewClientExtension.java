// Stand-in for the Tencent X5 browser: hooks of the X5 core's client extension, as implemented
// by the app. android.webkit has no matching events, so WebView never calls them.
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public interface IX5WebViewClientExtension {

    void onReceivedViewSource(String source);

    boolean dispatchTouchEvent(MotionEvent event, View view);

    boolean onTouchEvent(MotionEvent event, View view);

    boolean onInterceptTouchEvent(MotionEvent event, View view);

    void onPromptScaleSaved();

    void onShowMutilListBox(String[] items, int[] enabled, int[] selected, int[] groups);

    void invalidate();

    void computeScroll(View view);

    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view);

    void onScrollChanged(int l, int t, int oldl, int oldt, View view);

    boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                         int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                         boolean isTouchEvent, View view);

    void onPreloadCallback(int code, String message);

    void onFlingScrollBegin(int velocityX, int velocityY, int currentVelocityY);

    void onFlingScrollEnd();

    void onShowListBox(String[] items, int[] enabled, int[] selected, int position);

    void onHideListBox();

    void onSoftKeyBoardShow();

    void onSoftKeyBoardHide(int height);

    void onDoubleTapStart();

    void onPinchToZoomStart();

    void hideAddressBar();

    void onPreReadFinished();

    void onReceivedSslErrorCancel();

    boolean allowJavaScriptOpenWindowAutomatically(String url, String method);

    boolean notifyAutoAudioPlay(String url, JsResult result);

    void handlePluginTag(String url, String source, boolean isLoaded, String extra);

    void onResponseReceived(WebResourceRequest request, WebResourceResponse response, int code);

    void onSetButtonStatus(boolean canGoBack, boolean canGoForward);

    void onNativeCrashReport(int code, String message);

    boolean onShowLongClickPopupMenu();

    boolean preShouldOverrideUrlLoading(IX5WebViewExtension extension, String url);

    void onMissingPluginClicked(String url, String mimeType, String source, int code);

    boolean notifyJavaScriptOpenWindowsBlocked(String url, String[] blockedUrls,
                                               ValueCallback<Boolean> callback, boolean isUserGesture);

    void onHistoryItemChanged();

    void onUrlChange(String oldUrl, String newUrl);

    void onFakeLoginRecognised(Bundle bundle);

    void onReportHtmlInfo(int type, String content);

    void onInputBoxTextChanged(IX5WebViewExtension extension, String text);

    void showTranslateBubble(int x, String originText, String translateText, int errorCode);

    void onPrefetchResourceHit(boolean hit);

    void onReportAdFilterInfo(int type, int count, String url, boolean blocked);

    void onMetricsSavedCountReceived(String alias, boolean isCancel, long count, String url,
                                     int errorCode);

    Object onMiscCallBack(String api, Bundle bundle);

    Object onMiscCallBack(String api, Bundle bundle, Object a, Object b, Object c, Object d);

    void documentAvailableInMainFrame();

    void onTransitionToCommitted();

    void didFirstVisuallyNonEmptyPaint();

    void onUploadProgressStart(int total);

    void onUploadProgressChange(int current, int total, String url);

    void onSlidingTitleOffScreen(int offsetX, int offsetY);

    void onScrollChanged(int l, int t, int oldl, int oldt);
}
