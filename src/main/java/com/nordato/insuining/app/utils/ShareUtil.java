/*
 * Builds and shows the OnekeyShare panel, using the same url as title link, page link and site
 * link.
 */
package com.nordato.insuining.app.utils;

import android.content.Context;

import com.nordato.insuining.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 一键分享
 */
public class ShareUtil {

    public static void showShare(Context context, String title, String text, String imageUrl, String url) {
        // Shorter form that passes an empty comment.
        showShare(context, title, text, imageUrl, url, "");
    }

    /**
     * @param comment 分享时附带的评论
     */
    public static void showShare(Context context, String title, String text, String imageUrl, String url,
                                 String comment) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        // 分享文本带上链接
        oks.setText(((text == null ? "" : text) + " " + url).trim());
        oks.setImageUrl(imageUrl);
        oks.setUrl(url);
        oks.setComment(comment);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(context);
    }
}
