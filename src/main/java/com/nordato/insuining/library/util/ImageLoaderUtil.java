/*
 * One-call shortcut that wraps URL, view and placeholder into a TRSImg and passes it to the shared
 * loader.
 */
package com.nordato.insuining.library.util;

import android.content.Context;
import android.widget.ImageView;

import com.nordato.insuining.library.imageloader.TRSImageLoaderUtil;
import com.nordato.insuining.library.imageloader.type.TRSImg;

/**
 * 图片加载的简便入口
 */
public class ImageLoaderUtil {

    public static void loadImage(Context context, String url, ImageView imageView, int placeHolder) {
        // strategy is left at its default of 0.
        TRSImageLoaderUtil.getInstance().loadImage(context,
                new TRSImg.Builder().url(url).imgView(imageView).placeHolder(placeHolder).build());
    }
}
