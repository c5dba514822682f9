/*
 * Builds and sends analytics events about news items through SHWAnalytics. A static initializer
 * reads the app key and organization from the application's manifest meta-data once, when the
 * class is first initialized. The public overloads hand the item's id and url to one private
 * method. That method rejects an empty id or url or a null type, and fills an argument map with
 * the user id (if logged in), device ip, target id, url, organization and app id. It adds the
 * event's custom property when the type defines one, then records the event.
 */
package com.nordato.insuining.app.zxb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVUser;
import com.shuwen.analytics.SHWAnalytics;
import com.nordato.insuining.library.application.TRSApplication;
import com.nordato.insuining.library.type.TRSNewsItem;

public class ZXBUtils {
    private static final String TAG = ZXBUtils.class.getSimpleName();
    private static String APPLICATION_ID;
    private static String ORGANIZATION;

    static {
        Context context = TRSApplication.app();
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            APPLICATION_ID = applicationInfo.metaData.getString("SHWANALYTICS_APPKEY");
            ORGANIZATION = applicationInfo.metaData.getString("SHWANALYTICS_ORGANIZATION");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void recordEvent(TRSNewsItem item, EventType type) {
        // Passes a null custom value, so for types with a custom key this records only when the
        // type is nullable, such as COMMENT, and PLAYVIDEO is rejected.
        recordEvent(item, type, null);
    }

    public static void recordEvent(TRSNewsItem item, EventType type, String customValue) {
        recordEvent(false, item.getId(), item.getUrl(), type, customValue);
    }

    public static void recordEvent(boolean uploadImmediately, TRSNewsItem item, EventType type, String customValue) {
        if (item == null) {
            Log.e(TAG, "the item can not be null");
            return;
        }
        recordEvent(uploadImmediately, item.getId(), item.getUrl(), type, customValue);
    }

    private static void recordEvent(boolean uploadImmediately, String itemId, String itemUrl, EventType type, String customValue) {
        if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(itemUrl) || type == null) {
            Log.e("ZXBUtils", "the arguments have a null value,please check again");
            return;
        }
        ArrayMap<String, String> ARGUMENTS = new ArrayMap<>();
        AVUser user = AVUser.getCurrentUser();
        if (user != null) {
            ARGUMENTS.put("userid", user.getObjectId());
        }
        ARGUMENTS.put("ip", GetIPUtil.getIPAddress(TRSApplication.app()));
        ARGUMENTS.put("targetID", itemId);
        ARGUMENTS.put("url", itemUrl);
        ARGUMENTS.put("organization", ORGANIZATION);
        ARGUMENTS.put("applicationID", APPLICATION_ID);
        // Types without a custom key are sent at once and customValue is ignored.
        if (!type.hasCustomProperty()) {
            SHWAnalytics.recordEvent(type.getValue(), ARGUMENTS, uploadImmediately);
            return;
        }
        // A value that fails the check drops the whole event rather than sending it without the
        // property.
        if (type.checkCustomProperty(customValue)) {
            ARGUMENTS.put(type.getCustomPropertyName(), customValue);
        } else {
            Log.e(TAG, "customProperty is illicit");
            return;
        }
        SHWAnalytics.recordEvent(type.getValue(), ARGUMENTS, uploadImmediately);
    }
}
