// Stand-in for Umeng analytics (the served jars lack stack map frames and fail the JVM's verifier):
// it takes the page sessions that the activities report and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
