/*
 * Stand-in for the push SDK cn.jpush.android.api.JPushInterface: no push server here; stop and
 * resume only log. The constants are the intent action and extras a push receiver reads.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface";

    public static void stopPush(Context context) {
        Log.i(TAG, "stopPush (no push service here)");
    }

    public static void resumePush(Context context) {
        Log.i(TAG, "resumePush (no push service here)");
    }
}
