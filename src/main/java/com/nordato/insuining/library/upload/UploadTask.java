/*
 * Plain holder for one upload's target URL, file parts and optional text parts, built by
 * UploadService and passed along in its finish event.
 */
package com.nordato.insuining.library.upload;

import java.util.List;

/**
 * 一次上传：地址、文件和参数（参数可为null）
 */
public class UploadTask {
    public String url;
    public List<UploadParam> files;
    public List<UploadParam> params;

    public UploadTask(String url, List<UploadParam> files, List<UploadParam> params) {
        this.url = url;
        this.files = files;
        this.params = params;
    }
}
