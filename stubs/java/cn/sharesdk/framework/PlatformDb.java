/* Stand-in for cn.sharesdk.framework.PlatformDb: a platform's stored sign-in; empty, as nobody signs in here. */
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public long getExpiresTime() {
        return 0;
    }
}
