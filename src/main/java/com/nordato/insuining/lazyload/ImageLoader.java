/*
 * Shows network images in ImageView widgets, looking first in a process-wide memory cache, then in
 * the FileCache folder, and only then downloading. Work past the memory cache runs on a pool of
 * three threads, and each result is cached and then handed to the UI thread through the given
 * Activity. The imageViews map records the last address asked for each view, so a late result for
 * a view that has since been reused for another address is dropped.
 */
package com.nordato.insuining.lazyload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.nordato.insuining.library.rx.http.HttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：内存缓存、磁盘缓存（FileCache），在工作线程下载后交回界面线程显示
 */
public class ImageLoader {
	/**
	 * Holds at most 8 MiB of bitmap bytes, since sizeOf counts each bitmap's byte size; a 200 by
	 * 200 ARGB_8888 bitmap costs 160,000 bytes.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/** 每个 ImageView 最后要显示的地址，列表复用视图时旧的结果不再显示 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final FileCache fileCache;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * @param isThumb 为 true 时按缩略图解码（边长不超过 200 像素）
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView, final boolean isThumb) {
		imageViews.put(imageView, url);
		// The key is the address followed by "true" or "false", so the full and thumbnail decodes
		// of one address are cached apart.
		final String key = url + isThumb;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url, isThumb);
				// A failed download or decode leaves the view showing whatever it had.
				if (bitmap == null) return;
				memoryCache.put(key, bitmap);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, boolean isThumb) {
		File f = fileCache.getFile(url);
		if (!f.exists()) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(HttpService.redirect(url)).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(f)) {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				// A partly written file is removed so that a later call downloads again instead of
				// decoding a truncated file.
				f.delete();
				return null;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (isThumb) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), options);
			// Doubles until the longer side fits in 200 pixels: a 1000-pixel side gives 500, 250,
			// then 125, so scale ends at 8.
			int scale = 1;
			while (Math.max(options.outWidth, options.outHeight) / scale > 200) scale *= 2;
			// A fresh Options clears inJustDecodeBounds, so the second decode returns pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
		}
		return BitmapFactory.decodeFile(f.getPath(), options);
	}
}
