/*
 * File and stream helpers: downloads through the xUtils HTTP module, cache directory selection,
 * free-space checks, recursive size and delete, and reading and writing bytes and strings.
 * copyFile chains deleteRecursively, copyStream and closeQuietly. The read, write and copy helpers
 * never close the caller's streams, so closing them stays with the caller.
 */
package com.dorvevik.Utils;

import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

import com.dorvevik.helper.DownloadCallback;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class FileUtils {

	private FileUtils() {
	}

	/**
	 * Resume is on and auto-rename is off, so the file always lands at filePath's absolute path;
	 * progress and results reach the caller only through callback.
	 */
	public static void downloadFile(String url, String filePath, DownloadCallback callback) {
		File filePathFile = new File(filePath);
		String path = filePathFile.getAbsolutePath();
		RequestParams params = new RequestParams(url);
		params.setAutoResume(true);// 设置是否在下载是自动断点续传
		params.setAutoRename(false);// 设置是否根据头信息自动命名文件
		params.setSaveFilePath(path);
		params.setCancelFast(true);// 是否可以被立即停止
		x.http().get(params, callback);
	}

	/**
	 * Uses the app's external cache dir when storage is mounted. If that is null, it builds
	 * Android/data/<package>/cache under the external root, and otherwise falls back to internal
	 * cache. Returns null only when the directory neither exists nor can be created.
	 */
	public static File getCacheDir(String cacheDirName) {
		File cacheRootFile = null;
		if (FileUtils.isExternalStorageMounted()) {
			cacheRootFile = x.app().getExternalCacheDir();
			if (cacheRootFile == null) {
				String cacheDir = "Android/data/" + x.app().getPackageName() + "/cache/" + cacheDirName;
				cacheRootFile = new File(Environment.getExternalStorageDirectory(), cacheDir);
			} else {
				cacheRootFile = new File(cacheRootFile, cacheDirName);
			}
		} else {
			cacheRootFile = new File(x.app().getCacheDir(), cacheDirName);
		}

		if (cacheRootFile.exists() || cacheRootFile.mkdirs()) {
			return cacheRootFile;
		}
		return null;
	}

	public static boolean hasEnoughSpace() {
		long availableSizeInBytes = FileUtils.getAvailableExternalSpace();
		// Strictly more than 10 MiB (10485760 bytes); unmounted storage reports 0 and so gives
		// false.
		return (availableSizeInBytes > (10 * 1024 * 1024));
	}

	public static long getAvailableExternalSpace() {
		long availableSpaceInBytes = 0;
		if (FileUtils.isExternalStorageMounted()) {
			File file = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(file.getAbsolutePath());
			long availableBlocks = stat.getAvailableBlocks();
			long blockSize = stat.getBlockSize();
			availableSpaceInBytes = availableBlocks * blockSize;
		}
		return availableSpaceInBytes;
	}

	public static Boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Sums file lengths recursively; a missing path gives 0, and a directory whose listFiles
	 * returns null adds nothing.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File f : files) {
						size += getFolderSize(f);
					}
				}
			} else {
				size = file.length();
			}
		}
		return size;
	}

	public static boolean copyFile(String srcFilePath, String destFilePath) {
		boolean copySuc = false;
		File srcFile = new File(srcFilePath);
		if (srcFile.exists()) {
			File destFile = new File(destFilePath);
			// Removes any existing destination first, even a whole directory tree, before the
			// parent directories are created.
			deleteRecursively(destFile);
			File destFileDir = destFile.getParentFile();
			boolean exists = destFileDir.exists() || destFileDir.mkdirs();
			if (exists) {
				InputStream is = null;
				OutputStream os = null;
				try {
					is = new FileInputStream(srcFile);
					os = new FileOutputStream(destFile);
					FileUtils.copyStream(is, os);
					copySuc = true;
				} catch (Throwable e) {
					copySuc = false;
				} finally {
					FileUtils.closeQuietly(is);
					FileUtils.closeQuietly(os);
				}
			}
		}
		return copySuc;
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Throwable e) {
			}
		}
	}

	public static void closeQuietly(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Reads in 1024-byte chunks until EOF; only the internal buffer is closed, never inputStream.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		byte[] result = null;
		if (!(inputStream instanceof BufferedInputStream)) {
			inputStream = new BufferedInputStream(inputStream);
		}
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			result = bos.toByteArray();
		} finally {
			FileUtils.closeQuietly(bos);
		}

		return result;
	}

	/**
	 * Skips until skip returns 0 or less, so fewer bytes may be skipped near EOF, then reads up to
	 * len bytes one at a time. Example: with skip 10 and len 5 on a 12-byte stream, it returns
	 * bytes 10 and 11, a 2-byte array.
	 */
	public static byte[] readBytesRange(InputStream inputStream, long skipBytes, long len) throws IOException {
		byte[] result = null;
		ByteArrayOutputStream bos = null;
		try {
			if (skipBytes > 0) {
				while (skipBytes > 0) {
					long skippedBytes = inputStream.skip(skipBytes);
					if (skippedBytes <= 0) {
						break;
					}
					skipBytes -= skippedBytes;
				}
			}
			bos = new ByteArrayOutputStream();
			for (long i = 0; i < len; ++i) {
				int c = inputStream.read();
				if (c == -1) {
					break;
				}
				bos.write(c);
			}
			result = bos.toByteArray();
		} finally {
			FileUtils.closeQuietly(bos);
		}
		return result;
	}

	public static String readString(InputStream inputStream) throws IOException {
		return FileUtils.readString(inputStream, "UTF-8");
	}

	/**
	 * Null or empty encoding means UTF-8. The reader is never closed, so inputStream stays open.
	 */
	public static String readString(InputStream inputStream, String encoding) throws IOException {
		if (TextUtils.isEmpty(encoding)) {
			encoding = "UTF-8";
		}
		if (!(inputStream instanceof BufferedInputStream)) {
			inputStream = new BufferedInputStream(inputStream);
		}
		Reader reader = new InputStreamReader(inputStream, encoding);
		StringBuilder result = new StringBuilder();
		char[] buffer = new char[1024];
		while (true) {
			int len = reader.read(buffer);
			if (len < 0) {
				break;
			}
			result.append(buffer, 0, len);
		}
		return result.toString();
	}

	public static void writeString(OutputStream outputStream, String text) throws IOException {
		FileUtils.writeString(outputStream, text, "UTF-8");
	}

	/**
	 * Flushes but does not close the writer, so outputStream stays usable; a null or empty
	 * encoding means UTF-8.
	 */
	public static void writeString(OutputStream outputStream, String text, String encoding) throws IOException {
		if (TextUtils.isEmpty(encoding)) {
			encoding = "UTF-8";
		}
		OutputStreamWriter writer = new OutputStreamWriter(outputStream, encoding);
		writer.write(text);
		writer.flush();
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		if (!(input instanceof BufferedInputStream)) {
			input = new BufferedInputStream(input);
		}
		if (!(output instanceof BufferedOutputStream)) {
			output = new BufferedOutputStream(output);
		}
		byte[] buffer = new byte[1024];
		int count;
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
		// Needed because the buffered wrapper is never closed: copyFile closes only the raw
		// stream, so without this flush the last buffered bytes would be lost.
		output.flush();
	}

	/**
	 * Child deletion results are ignored, and the return value reflects only deleting file itself;
	 * a null or missing file counts as success.
	 */
	public static boolean deleteRecursively(File file) {
		boolean succ = true;
		if (file != null && file.exists()) {
			if (file.isFile()) {
				succ = file.delete();
			} else {
				File[] subs = file.listFiles();
				if (subs != null) {
					for (File f : subs) {
						FileUtils.deleteRecursively(f);
					}
				}
				succ = file.delete();
			}
		}
		return succ;
	}
}
