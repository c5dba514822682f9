/*
 * Keeps downloaded images as files in a LazyList folder under the app cache directory, one file
 * per address hash, and can empty that folder.
 */
package com.nordato.insuining.lazyload;

import android.content.Context;

import java.io.File;

/**
 * 图片的磁盘缓存目录
 */
public class FileCache {
	public static File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "LazyList");
		cacheDir.mkdirs();
	}

	/** 图片地址对应的缓存文件 */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public static void clear() {
		// Returns without error when no FileCache was ever built or the folder cannot be listed.
		File[] files = cacheDir == null ? null : cacheDir.listFiles();
		if (files == null) return;
		for (File f : files) f.delete();
	}
}
