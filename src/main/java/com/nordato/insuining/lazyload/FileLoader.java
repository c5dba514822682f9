/*
 * Reads and writes whole text files in the app's private internal storage, encoded as UTF-8. Reads
 * report any failure as null, while writes pass IOException on to the caller.
 */
package com.nordato.insuining.lazyload;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 列表数据的离线缓存，写入内部存储
 */
public class FileLoader {
	private final Context context;

	public FileLoader(Context context) {
		this.context = context;
	}

	/** @return 文件内容，文件不存在或读不出时为 null */
	public String ReadFromFile(String fileName) {
		try (FileInputStream in = context.openFileInput(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream and otherwise at least one byte, so the loop copies
			// everything and stops at end of file.
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	public void WriteToFile(String fileName, String data) throws IOException {
		// MODE_PRIVATE replaces any existing content of the file rather than appending to it.
		try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			out.write(data.getBytes(StandardCharsets.UTF_8));
		}
	}
}
