/* Stand-in for the sign-in platform cn.sharesdk.sina.weibo.SinaWeibo (see Platform: nobody is signed in here). */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
