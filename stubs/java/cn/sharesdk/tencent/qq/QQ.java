/* Stand-in for the sign-in platform cn.sharesdk.tencent.qq.QQ (see Platform: nobody is signed in here). */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
