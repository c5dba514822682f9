/*
 * Decides per request whether to go to the network at all. Anything other than WiFi, including no
 * connection, counts as "not WiFi", and in that case no Glide request is made.
 */
package com.nordato.insuining.library.imageloader.provider;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.nordato.insuining.library.imageloader.type.TRSImg;
import com.nordato.insuining.library.util.AppUtil;
import com.nordato.insuining.library.util.SettingUtil;

/**
 * 用 Glide 加载图片；设置了仅 WiFi 加载图片且不在 WiFi 下时只显示占位图
 */
public class TRSGlideImageLoaderProvider extends TRSBaseImageLoaderProvider {

    @Override
    public void loadImage(Context context, TRSImg img) {
        if (SettingUtil.getOnlyWifiLoadImg(context) && AppUtil.getNetWorkType(context) != AppUtil.NETWORK_WIFI) {
            img.getImgView().setImageResource(img.getPlaceHolder());
            return;
        }
        // The same resource serves as both the loading image and the error image, so a failed load
        // looks like an unloaded one.
        Glide.with(context).load(img.getUrl()).placeholder(img.getPlaceHolder()).error(img.getPlaceHolder())
                .into(img.getImgView());
    }
}
