// Stand-in for the gallery library: there is no picker screen here. Opening the gallery returns the
// newest images of the device's MediaStore (up to the requested count) to the callback; there is
// no camera, so opening it reports a failure. Results arrive on the main thread.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void openGallerySingle(Context context, int requestCode, OnHanlderResultCallback callback) {
        pickNewest(context, requestCode, 1, callback);
    }

    public static void openGalleryMuti(Context context, int requestCode, int maxSize,
                                       OnHanlderResultCallback callback) {
        pickNewest(context, requestCode, maxSize, callback);
    }

    public static void openCamera(Context context, int requestCode, OnHanlderResultCallback callback) {
        fail(requestCode, "没有可用的相机", callback);
    }

    /**
     * Unlike the library's picker, where the user chooses, the choice here is fixed: rows come in
     * DATE_ADDED descending order, and rows whose DATA path is empty or is not an existing file
     * are skipped, so the next older image takes their place.
     */
    private static void pickNewest(Context context, int requestCode, int maxSize,
                                   OnHanlderResultCallback callback) {
        if (maxSize <= 0) {
            fail(requestCode, "已达到最大可选数量", callback);
            return;
        }
        final List<PhotoInfo> photos = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && photos.size() < maxSize && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    photos.add(new PhotoInfo(path));
                }
            }
        } catch (SecurityException e) {
            fail(requestCode, "没有读取相册的权限", callback);
            return;
        }
        if (photos.isEmpty()) {
            fail(requestCode, "相册中没有图片", callback);
            return;
        }
        MAIN.post(() -> callback.onHanlderSuccess(requestCode, photos));
    }

    private static void fail(int requestCode, String message, OnHanlderResultCallback callback) {
        MAIN.post(() -> callback.onHanlderFailure(requestCode, message));
    }
}
