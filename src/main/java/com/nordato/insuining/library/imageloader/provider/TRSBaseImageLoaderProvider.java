package com.nordato.insuining.library.imageloader.provider;

import android.content.Context;

import com.nordato.insuining.library.imageloader.type.TRSImg;

/**
 * 图片加载抽象类
 */
public abstract class TRSBaseImageLoaderProvider {

    /**
     * 默认显示图片
     * @param context
     * @param img
     */
    public abstract void loadImage(Context context, TRSImg img);
}
