/*
 * Loads a local image file into a gallery view through Glide for the gallery library's ImageLoader
 * hook. The path gets a file scheme, is resized to the requested width and height, and is shown
 * with no disk or memory caching and no animation, with the default drawable shown while loading
 * and on failure.
 */
package com.nordato.insuining.library.gallery;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * 图片加载类
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, final GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        Glide.with(activity).load("file://" + path)
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
        .into(new ImageViewTarget<GlideDrawable>(imageView) {
            @Override
            protected void setResource(GlideDrawable resource) {
                imageView.setImageDrawable(resource);
            }

            // Glide keeps the pending request on the target's view so a later load into the same
            // view can clear it; storing it under an id key leaves the view's plain tag untouched.
            @Override
            public void setRequest(Request request) {
                imageView.setTag(com.nordato.insuining.R.id.adapter_item_tag_key, request);
            }

            @Override
            public Request getRequest() {
                // Must read the same key that setRequest writes, or an earlier request would not
                // be found and cleared.
                return (Request) imageView.getTag(com.nordato.insuining.R.id.adapter_item_tag_key);
            }
        });
    }

    /**
     * Nothing is cleared here, since the loads above skip the memory cache.
     */
    @Override
    public void clearMemoryCache() {
    }
}
