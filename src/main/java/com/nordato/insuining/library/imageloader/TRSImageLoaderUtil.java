/*
 * Single entry point for image loading: one eagerly created instance forwards every request,
 * unchanged, to a Glide-backed provider, so callers never touch the loader library directly.
 */
package com.nordato.insuining.library.imageloader;

import android.content.Context;

import com.nordato.insuining.library.imageloader.provider.TRSBaseImageLoaderProvider;
import com.nordato.insuining.library.imageloader.provider.TRSGlideImageLoaderProvider;
import com.nordato.insuining.library.imageloader.type.TRSImg;

/**
 * 图片加载入口，交给加载器实现
 */
public class TRSImageLoaderUtil {
    private static final TRSImageLoaderUtil sInstance = new TRSImageLoaderUtil();

    /**
     * This line is the only place that chooses which loading library serves all requests.
     */
    private final TRSBaseImageLoaderProvider mProvider = new TRSGlideImageLoaderProvider();

    public static TRSImageLoaderUtil getInstance() {
        return sInstance;
    }

    public void loadImage(Context context, TRSImg img) {
        mProvider.loadImage(context, img);
    }
}
