/*
 * Static device helpers: connection classification, keyboard hiding, dp-to-px conversion, screen
 * width, and splitting a URL at its last slash. isNetworkConnected alone is an instance method,
 * reached through the singleton.
 */
package com.nordato.insuining.library.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nordato.insuining.library.application.TRSApplication;

/**
 * 应用、网络与屏幕相关的工具类
 */
public class AppUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WAP = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_WIFI = 4;

    private static final AppUtil sInstance = new AppUtil();

    public static AppUtil getInstance() {
        return sInstance;
    }

    public boolean isNetworkConnected() {
        // Uses the application context, so it works without an Activity.
        return getNetWorkType(TRSApplication.app()) != NETWORK_NONE;
    }

    /**
     * @return 0 无网络，1 wap，2 2G，3 3G 及以上，4 WiFi
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network that is not connected all count
        // as NETWORK_NONE.
        if (info == null || !info.isConnected()) return NETWORK_NONE;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NETWORK_WIFI;
        // Any connected type other than WiFi and mobile, such as ethernet, is reported as
        // NETWORK_3G.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NETWORK_3G;
        String extra = info.getExtraInfo();
        // A mobile link whose extra info contains "wap", in any case, is reported as WAP before
        // its subtype is checked.
        if (extra != null && extra.toLowerCase().contains("wap")) return NETWORK_WAP;
        // The listed older radio types map to 2G; every other subtype, including LTE and unknown
        // ones, falls through to NETWORK_3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            default:
                return NETWORK_3G;
        }
    }

    public static void hideKkeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * @return 地址中最后一个 "/" 及之前的部分，如 http://host/a/b.js 得到 http://host/a/
     */
    public static String getUrlPath(String url) {
        // Keeps the trailing slash; with no slash, lastIndexOf gives -1 and the result is "".
        return url.substring(0, url.lastIndexOf('/') + 1);
    }

    /**
     * @return 地址中最后一个 "/" 之后的文件名
     */
    public static String getUrlFileName(String url) {
        // With no slash the whole string is returned, so "b.js" stays "b.js".
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
