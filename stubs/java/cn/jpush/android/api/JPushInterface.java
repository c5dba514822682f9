/*
 * Stand-in for the push SDK cn.jpush.android.api.JPushInterface: no push server here; stop and
 * resume log and keep the stopped state in the app's preferences, which isPushStopped reads. The
 * constants are the intent action and extras a push receiver reads.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface";

    public static void stopPush(Context context) {
        Log.i(TAG, "stopPush (no push service here)");
        state(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        Log.i(TAG, "resumePush (no push service here)");
        state(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return state(context).getBoolean("stopped", false);
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }
}
