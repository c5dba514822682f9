/*
 * Opens the GalleryFinal picker in multi-select, single-select or camera mode for the given
 * activity, and hands the result to the caller's callback. 1001 tags every gallery request and
 * 1002 the camera one.
 */
package com.nordato.insuining.library.gallery;

import android.app.Activity;

import cn.finalteam.galleryfinal.GalleryFinal;

/**
 * 打开相册和相机
 */
public class GalleryUtil {
    private static final int REQUEST_CODE_GALLERY = 1001;
    private static final int REQUEST_CODE_CAMERA = 1002;

    public static void openTipGallery(Activity activity, GalleryFinal.OnHanlderResultCallback callback, int maxSize) {
        // maxSize is passed straight through as the limit on how many pictures can be picked.
        GalleryFinal.openGalleryMuti(activity, REQUEST_CODE_GALLERY, maxSize, callback);
    }

    public static void openAvatarGallery(Activity activity, GalleryFinal.OnHanlderResultCallback callback) {
        GalleryFinal.openGallerySingle(activity, REQUEST_CODE_GALLERY, callback);
    }

    public static void openAvatarCamera(Activity activity, GalleryFinal.OnHanlderResultCallback callback) {
        GalleryFinal.openCamera(activity, REQUEST_CODE_CAMERA, callback);
    }
}
