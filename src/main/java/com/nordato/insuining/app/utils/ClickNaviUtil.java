/*
 * Routes a tapped news item to a detail screen: the document type is checked first for the two VR
 * cases, and only then does the click type pick article, gallery or video.
 */
package com.nordato.insuining.app.utils;

import android.content.Context;

import com.nordato.insuining.app.activity.TRSImageBrowserActivity;
import com.nordato.insuining.app.activity.VideoDetailActivity;
import com.nordato.insuining.app.activity.VrPanoActivity;
import com.nordato.insuining.app.activity.VrVideoActivity;
import com.nordato.insuining.app.activity.WebViewActivity;
import com.nordato.insuining.library.type.TRSNewsItem;

/**
 * 按新闻的类型打开详情页
 */
public class ClickNaviUtil {

    /**
     * VR 视频（docType 7）和 VR 全景（docType 9）打开 VR 页；其余按 clickType：
     * "1"、"3" 打开文章，"2" 打开图集，"4"、"5" 打开视频详情，其他不处理。
     */
    public static void click(Context context, TRSNewsItem item) {
        // The literal comes first, so a null doc type just fails the test instead of throwing.
        if ("7".equals(item.getDocType())) {
            VrVideoActivity.startVrVideoActivity(context, item);
            return;
        }
        if ("9".equals(item.getDocType())) {
            VrPanoActivity.startVrPanoActivity(context, item);
            return;
        }
        String clickType = item.getClickType();
        // Needed because a switch on a null String throws NullPointerException.
        if (clickType == null) return;
        switch (clickType) {
            case "1":
            case "3":
                WebViewActivity.startWebViewActivity(context, item);
                break;
            case "2":
                TRSImageBrowserActivity.startImageBrowserActivity(context, item);
                break;
            case "4":
            case "5":
                // Both "4" and "5" fall through to this same call.
                VideoDetailActivity.startVideoDetailActivity(context, item, false);
                break;
            default:
                break;
        }
    }
}
