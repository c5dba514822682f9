// Stand-in for the LeanCloud SDK (com.avos.avoscloud): a file saved into the app's files dir
// (files/avoscloud/); its URL is the file:// URL of the saved copy.
package com.avos.avoscloud;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AVFile {

    private final String name;
    private byte[] data;
    private File source;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        File file = new File(absoluteLocalPath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absoluteLocalPath);
        }
        AVFile avFile = new AVFile(name, null);
        avFile.source = file;
        return avFile;
    }

    /**
     * Unlike the SDK, which uploads off the calling thread, this reads the source and writes the
     * copy before it returns; only the callback is deferred through LocalStore.post. An
     * IOException becomes an AVException with code LocalStore.STORE_ERROR.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        try {
            LocalStore store = LocalStore.get();
            byte[] bytes = data != null ? data : read(source);
            File dir = new File(store.context().getFilesDir(), "avoscloud");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            String safeName = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
            File out = new File(dir, store.newId() + "_" + safeName);
            try (OutputStream os = new FileOutputStream(out)) {
                os.write(bytes);
            }
            url = Uri.fromFile(out).toString();
        } catch (IOException e) {
            error = new AVException(LocalStore.STORE_ERROR, "Could not save file " + name + ": " + e.getMessage());
        }
        final AVException result = error;
        LocalStore.post(() -> {
            if (callback != null) {
                callback.done(result);
            }
        });
    }

    private static byte[] read(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    /** null until saved. */
    public String getUrl() {
        return url;
    }

    /** There is no image service on the device: the saved file itself, the image loader scales it. */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        return url;
    }
}
