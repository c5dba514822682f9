/* Stand-in for the analytics SDK com.shuwen.analytics.SHWAnalytics: events are only logged, nothing is sent. */
package com.shuwen.analytics;

import android.util.Log;

import java.util.Map;

public class SHWAnalytics {
    public static void recordEvent(String event, Map<String, String> arguments, boolean uploadImmediately) {
        Log.d("SHWAnalytics", "event " + event + " " + arguments);
    }
}
