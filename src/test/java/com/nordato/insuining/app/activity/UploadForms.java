/*
 * Shared helpers for the upload form tests. They provide a fake media store that serves generated
 * PNG files as the gallery, a shadow that loses the second AVFile upload, a login, and the taps
 * and looper idling that drive a BaseUploadActivity. Tests call galleryPictures before
 * pickFromGallery so the provider is registered and filled, and saved reads back from the test
 * server what a form stored. The static lists in Gallery and LostUpload outlive a single call, so
 * each fill or scenario clears them first.
 */
package com.nordato.insuining.app.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.nordato.insuining.R;
import com.nordato.insuining.app.activity.usercenter.PhoneAccounts;
import com.nordato.insuining.testing.ServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The device and the user behind the upload forms: the gallery's pictures, a login, the saved objects. */
class UploadForms {

    /** The device's media store, holding the gallery's pictures. */
    public static class Gallery extends ContentProvider {
        /**
         * Absolute file paths in the order added; static so the provider instance Robolectric
         * creates sees what galleryPictures puts in.
         */
        static final List<String> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Rows come out in reverse, so the last picture added is first; every query ignores
            // its uri, projection, selection and order.
            for (int i = pictures.size() - 1; i >= 0; i--) cursor.addRow(new Object[]{pictures.get(i)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports PNG, the only format galleryPictures writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts n pictures into the device's gallery. */
    static void galleryPictures(int n) throws IOException {
        // Clearing makes each call replace the gallery rather than add to it.
        Gallery.pictures.clear();
        for (int i = 0; i < n; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + i + ".png");
            // Writes a 40 by 30 black image as real PNG bytes, so decoding it works.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            Gallery.pictures.add(file.getAbsolutePath());
        }
        // Registered under the media store authority, so the form's gallery query reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** The network loses the second file sent (of a test run with instrumentedPackages com.avos.avoscloud). */
    @Implements(AVFile.class)
    public static class LostUpload {
        /**
         * Every AVFile save attempt, in call order; index 1 is the lost one.
         */
        static final List<AVFile> sent = new ArrayList<>();
        @RealObject
        private AVFile file;

        @Implementation
        protected void saveInBackground(SaveCallback callback) {
            sent.add(file);
            // Only the second save fails: its callback gets an AVException posted to the main
            // looper, while every other save goes to the real implementation.
            if (sent.size() == 2) {
                new Handler(Looper.getMainLooper()).post(() -> callback.done(new AVException(0, "网络错误")));
            } else {
                // reflector with @Direct calls AVFile's own saveInBackground past this shadow, so
                // the call does not loop back here.
                reflector(Upload.class, file).saveInBackground(callback);
            }
        }
    }

    /**
     * Reflector interface through which LostUpload reaches the unshadowed method.
     */
    @ForType(AVFile.class)
    interface Upload {
        @Direct
        void saveInBackground(SaveCallback callback);
    }

    /** Sends the form with two pictures, one of which is lost, sends it again, and checks that the saved object holds the pictures sent the second time. */
    static void sendAgainAfterALostPicture(BaseUploadActivity form, String className) throws Exception {
        // Resetting the list makes this scenario's second send the lost one.
        LostUpload.sent.clear();
        galleryPictures(2);
        pickFromGallery(form);
        // The first send uploads picture 0 as sent[0] and loses picture 1 as sent[1]; the form
        // shows the error and stays open.
        done(form);
        ServerRule.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // The second send uploads both pictures again as sent[2] and sent[3], and the stored
        // images must be exactly those two URLs.
        done(form);
        ServerRule.waitFor(form::isFinishing);
        assertEquals(Arrays.asList(LostUpload.sent.get(2).getUrl(), LostUpload.sent.get(3).getUrl()),
                saved(className).get(0).getList("images"));
    }

    static void logIn() {
        // Registers a new phone account with the password and logs it in, leaving it as the
        // current user that saves are made under.
        PhoneAccounts.logIn(PhoneAccounts.register("secret1"), "secret1");
    }

    static void type(BaseUploadActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Taps the add-picture button below the pictures, then 从相册选择 in the chooser. */
    static void pickFromGallery(BaseUploadActivity form) {
        tapAddPicture(form);
        // mImageChooseWindow is the popup that the add tap just opened.
        form.mImageChooseWindow.getContentView().findViewById(R.id.layout_open_gallery).performClick();
        // Runs the gallery query and the result handling queued on the main looper.
        idle();
    }

    static void tapAddPicture(BaseUploadActivity form) {
        ViewGroup content = (ViewGroup) form.mImageAdd.getParent();
        // Relies on layout: the view after mImageAdd holds the buttons, and the add-picture
        // control is the first child of its first child.
        ViewGroup buttons = (ViewGroup) content.getChildAt(content.indexOfChild(form.mImageAdd) + 1);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(0).performClick();
    }

    /** The rows the pictures (and a voice note) take in the form. */
    static int shownItems(BaseUploadActivity form) {
        // Counts adapter items rather than laid-out views, so rows off screen are included.
        return ((RecyclerView) form.mImageAdd.getChildAt(0)).getAdapter().getItemCount();
    }

    static void done(BaseUploadActivity form) {
        // Clicks the done menu item, which submits the form.
        shadowOf(form).clickMenuItem(R.id.action_done);
    }

    /** The saved objects of the class, newest first. */
    static List<AVObject> saved(String className) {
        List<AVObject> found = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>(className);
        // createdAt descending makes get(0) the newest object.
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // found is filled by the time the idle below returns, which is why saved idles
                // before returning.
                found.addAll(list);
            }
        });
        idle();
        return found;
    }

    static boolean isSavedFile(Object url) {
        // True when the URL's path names an existing local file; the argument must be a String.
        return new File(Uri.parse((String) url).getPath()).isFile();
    }

    static void idle() {
        // Runs every task queued on the main looper now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
