/*
 * Stand-in for the push service com.baidu.android.pushservice.PushManager: there is no push
 * server here, so starting, tagging and stopping only log the request.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class PushManager {
    private static final String TAG = "PushManager";

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork with key " + apiKey + " (no push service here)");
    }

    public static void setTags(Context context, List<String> tags) {
        Log.i(TAG, "setTags " + tags + " (no push service here)");
    }

    public static void stopWork(Context context) {
        Log.i(TAG, "stopWork (no push service here)");
    }
}
