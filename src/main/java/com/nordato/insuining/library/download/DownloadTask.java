/*
 * Pairs a source address with the absolute local file path it is saved to.
 */
package com.nordato.insuining.library.download;

/**
 * 一次下载：服务器地址和本地路径
 */
public class DownloadTask {
    public String url;
    public String path;

    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
