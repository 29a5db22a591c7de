/*
 * Persists strings to files: write replaces a file's contents with bytes encrypted by
 * Tools.aesEncode, and read loads the whole file and decrypts it with Tools.decrypt using the same
 * key. appendWrite adds plain text to the end of a file and starts the file over once it has grown
 * past 2 MB. Failures are printed rather than thrown and come back as false or null, so callers
 * must check the result.
 */
package com.youku.analytics.utils;

import com.youku.analytics.common.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

public class FileOperation {
	/**
	 * write uses this key to encrypt and read uses it to decrypt, so changing it affects files
	 * already on disk.
	 */
	private static String AES_KEY = "AES_KEY_16_BYTES";

	public static boolean write(File file, String data) {
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.d(file.getAbsolutePath() + " create fail!");
				e.printStackTrace();
				return false;
			}
		}
		// If encoding returns null, nothing is written, and a file created just above stays empty.
		byte[] encryptData = Tools.aesEncode(AES_KEY,data);
		if (encryptData == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			// Opened without append mode, so the stream truncates the file and each call replaces
			// the whole content.
			fos = new FileOutputStream(file);
			fos.write(encryptData);
			fos.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 当文件大于2M,先删除再重新创建文件
	 */
	public static boolean appendWrite(File file, String data) {
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.d(file.getAbsolutePath() + " create fail!");
				e.printStackTrace();
				return false;
			}
		}
		// The limit is 2,097,152 bytes and is checked before appending, so the file can end up
		// larger than 2 MB after this call.
		if (file.length() > 1024 * 1024 * 2) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			BufferedReader reader = new BufferedReader(
					new StringReader(data));
			// Text is appended unencrypted in the platform default charset, so files written here
			// are not in the format that read decrypts.
			BufferedWriter writer = new BufferedWriter(new FileWriter(file,
					true));
			char cb[] = new char[1024];
			int blen;
			while (true) {
				blen = reader.read(cb);
				if (blen == -1)
					break;
				writer.write(cb, 0, blen);
			}
			writer.flush();
			writer.close();
			reader.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String read(File file) {
		String result = null;
		if (file.exists()) {
			FileInputStream fos = null;
			try {
				fos = new FileInputStream(file);
				// The buffer is sized from available() and filled by one read call; a decrypt
				// result of null or any I/O error leaves the result null.
				byte[] encryptData = new byte[fos.available()];
				fos.read(encryptData);
				result = Tools.decrypt(encryptData, AES_KEY);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
}
