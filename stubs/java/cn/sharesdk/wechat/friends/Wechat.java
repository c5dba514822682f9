/* Stand-in for the sign-in platform cn.sharesdk.wechat.friends.Wechat (see Platform: nobody is signed in here). */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
