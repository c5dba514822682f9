/*
 * Shrinks local pictures before upload: decodes with a power-of-two sample size, then re-encodes
 * as JPEG at quality 80.
 */
package com.nordato.insuining.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 上传前的图片压缩
 */
public class ImageFactory {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * 按比例缩小本地图片，长边不超过 1280 像素
     */
    public static Bitmap ratioByProportion(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the long side fits. A 4000×3000 photo gives 4000, 2000, then
        // 1000 ≤ 1280, so the sample is 4 and the bitmap is 1000×750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * @return 图片的 JPEG 字节
     */
    public static byte[] getBytes(Bitmap bitmap, Context context) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        return out.toByteArray();
    }
}
