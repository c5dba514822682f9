/*
 * Stand-in for cn.sharesdk.framework.Platform, a third-party sign-in platform. The sign-in
 * services are not rebuilt: nobody is ever signed in, and authorize()/showUser() report
 * onCancel to the listener on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isAuthValid() {
        return false;
    }

    public boolean isValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void authorize() {
        cancel(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        cancel(ACTION_USER_INFOR);
    }

    private void cancel(int action) {
        final PlatformActionListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onCancel(this, action));
    }
}
