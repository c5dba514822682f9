/*
 * Classifies a URL or path as image, audio or video by looking up its extension in Android's
 * MimeTypeMap.
 */
package com.nordato.insuining.library.rx.http;

import android.webkit.MimeTypeMap;

/**
 * 根据文件扩展名判断媒体类型
 */
public class TRSMediaFileUtil {

    public static class MediaFileType {
        public final String mimeType;

        MediaFileType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * @return 媒体文件的类型，不是图片、音频或视频时返回 null
     */
    public static MediaFileType getFileType(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) return null;
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        if (mimeType == null || !(mimeType.startsWith("image/") || mimeType.startsWith("audio/") || mimeType.startsWith("video/")))
            return null;
        return new MediaFileType(mimeType);
    }
}
