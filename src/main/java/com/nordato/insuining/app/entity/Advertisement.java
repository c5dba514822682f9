/*
 * Data holder for a splash advertisement: an image address and a link to open on tap, both
 * read-only.
 */
package com.nordato.insuining.app.entity;

/**
 * 启动页广告，取自广告接口的response
 */
public class Advertisement {
    /**
     * 广告图片地址
     */
    private String media;
    /**
     * 点击跳转地址
     */
    private String url;

    public String getMedia() {
        return media;
    }

    public String getUrl() {
        return url;
    }
}
