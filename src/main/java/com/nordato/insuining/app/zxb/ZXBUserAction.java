/*
 * Watches video player actions and, for action type 0 whose first extra argument is a news item,
 * records a PLAYVIDEO analytics event carrying the video url.
 */
package com.nordato.insuining.app.zxb;

import com.nordato.insuining.library.type.TRSNewsItem;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;

public class ZXBUserAction implements JCUserAction {

    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {
        if (type == 0) {
            TRSNewsItem item = null;
            if (objects.length > 0 && objects[0] instanceof TRSNewsItem) {
                item = (TRSNewsItem) objects[0];
            }
            if (item != null) {
                ZXBUtils.recordEvent(item, EventType.PLAYVIDEO, url);
            }
        }
    }
}
