/*
 * Stand-in for the TA SDK's core class (com.calbedor.tasdk.main.b), which is not available here.
 * It only takes the calls that TAController hands on, so that the facade runs; nothing is sent.
 */
package com.calbedor.tasdk.main;

import android.content.Context;

import com.calbedor.tasdk.entity.OpreationInfo;
import com.calbedor.tasdk.entity.TRSOperationInfo;

class b {
    static void a(String appId, String appKey, String channel, String userId, String requestUrl,
                  String versionName, Context context) {
    }

    static void a(TRSOperationInfo info) {
    }

    static void a(OpreationInfo info) {
    }

    static void b(TRSOperationInfo info) {
    }

    static void b(OpreationInfo info) {
    }

    static void a(double longitude, double latitude) {
    }

    static void a() {
    }
}
