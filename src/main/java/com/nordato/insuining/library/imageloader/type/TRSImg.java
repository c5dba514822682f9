/*
 * Immutable parameter object for one image load: the nested Builder collects the values, and
 * build() copies them into a TRSImg whose fields never change afterwards.
 */
package com.nordato.insuining.library.imageloader.type;

import android.widget.ImageView;

/**
 * 一次图片加载的参数
 */
public class TRSImg {
    private final String url;
    private final ImageView imgView;
    private final int placeHolder;
    private final int strategy;

    /**
     * Private, so the Builder is the only way to create one; any field never set on the Builder
     * stays null or 0.
     */
    private TRSImg(Builder builder) {
        url = builder.url;
        imgView = builder.imgView;
        placeHolder = builder.placeHolder;
        strategy = builder.strategy;
    }

    public String getUrl() {
        return url;
    }

    public ImageView getImgView() {
        return imgView;
    }

    /**
     * Resource id that the Glide provider shows while loading, on error, and in place of the image
     * when the WiFi-only rule blocks loading.
     */
    public int getPlaceHolder() {
        return placeHolder;
    }

    public int getStrategy() {
        return strategy;
    }

    public static class Builder {
        private String url;
        private ImageView imgView;
        private int placeHolder;
        private int strategy;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder imgView(ImageView imgView) {
            this.imgView = imgView;
            return this;
        }

        public Builder placeHolder(int placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        /**
         * @param strategy 0 按"仅 WiFi 加载图片"设置加载
         */
        public Builder strategy(int strategy) {
            this.strategy = strategy;
            return this;
        }

        /**
         * Can be called again to produce further instances from the same settings.
         */
        public TRSImg build() {
            return new TRSImg(this);
        }
    }
}
