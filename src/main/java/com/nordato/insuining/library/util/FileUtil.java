/*
 * Loads text and bytes from res/raw and assets, and copies streams into files. Both readers go
 * through readAll, which buffers the whole stream in memory and closes it; text is decoded as
 * UTF-8.
 */
package com.nordato.insuining.library.util;

import android.content.Context;

import com.nordato.insuining.library.application.TRSApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具类
 */
public class FileUtil {
    private static final String RAW = "raw://";
    private static final String ASSET = "asset://";

    private static final FileUtil sInstance = new FileUtil();

    public static FileUtil getInstance() {
        return sInstance;
    }

    /**
     * 读取 "raw://文件名"（res/raw）或 "asset://路径"（assets）的文本
     */
    public static String getString(Context context, String uri) throws IOException {
        InputStream in;
        if (uri.startsWith(RAW)) {
            int id = context.getResources().getIdentifier(uri.substring(RAW.length()), "raw", context.getPackageName());
            if (id == 0) throw new IOException("raw resource not found: " + uri);
            in = context.getResources().openRawResource(id);
        } else if (uri.startsWith(ASSET)) {
            in = context.getAssets().open(uri.substring(ASSET.length()));
        } else {
            // Any other scheme, including a plain file path, is rejected.
            throw new IOException("unknown uri: " + uri);
        }
        return new String(readAll(in), "UTF-8");
    }

    /**
     * 将输入流写入文件，目录不存在时创建
     */
    public static boolean writeFile(InputStream in, String path, boolean append) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // Returns false only when missing parent directories cannot be created; I/O errors while
        // copying are thrown instead.
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        // With append set to true, data goes to the end of an existing file; with false, the file
        // is truncated first.
        try (OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The input stream is closed even if writing throws.
            in.close();
        }
        return true;
    }

    public String loadAssetTextAsString(String assetPath) throws IOException {
        return new String(loadAssetToByteArray(assetPath), "UTF-8");
    }

    public byte[] loadAssetToByteArray(String assetPath) throws IOException {
        // The path is relative to the assets folder, and the application context is used, so no
        // Context argument is needed.
        return readAll(TRSApplication.app().getAssets().open(assetPath));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Reads 8 KB at a time until read returns -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
