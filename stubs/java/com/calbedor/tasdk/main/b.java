/*
 * Stand-in for the TA SDK's core class (com.calbedor.tasdk.main.b), which is not available here.
 * It takes the calls that TAController hands on and logs each with its values (tag "TASDK");
 * nothing is sent.
 */
package com.calbedor.tasdk.main;

import android.content.Context;
import android.util.Log;

import com.calbedor.tasdk.entity.OpreationInfo;
import com.calbedor.tasdk.entity.TRSOperationInfo;

class b {
    private static final String TAG = "TASDK";

    static void a(String appId, String appKey, String channel, String userId, String requestUrl,
                  String versionName, Context context) {
        Log.d(TAG, "init appId=" + appId + " appKey=" + appKey + " channel=" + channel + " userId=" + userId
                + " requestUrl=" + requestUrl + " versionName=" + versionName + " package=" + context.getPackageName());
    }

    static void a(TRSOperationInfo info) {
        Log.d(TAG, "record " + info);
    }

    static void a(OpreationInfo info) {
        Log.d(TAG, "record " + info);
    }

    static void b(TRSOperationInfo info) {
        Log.d(TAG, "recordWithDuration " + info);
    }

    static void b(OpreationInfo info) {
        Log.d(TAG, "recordWithDuration " + info);
    }

    static void a(double longitude, double latitude) {
        Log.d(TAG, "location longitude=" + longitude + " latitude=" + latitude);
    }

    static void a() {
        Log.d(TAG, "reset");
    }
}
