/*
 * Lets the banner library load its images through Glide; path may be anything Glide's load
 * accepts, such as a URL or a resource id.
 */
package com.nordato.insuining.app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner 用 Glide 加载图片（地址或资源 id）
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
