package com.eldarix.happypingpang.oldandroid.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

/**
 * Turns a file into text for a JSON body.
 */
public class File2Code {

	/**
	 * The whole file at path, Base64-encoded (Base64.DEFAULT, so lines are wrapped).
	 */
	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[(int) file.length()];
			int read = 0;
			while (read < buffer.length) {
				int n = in.read(buffer, read, buffer.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return Base64.encodeToString(buffer, 0, read, Base64.DEFAULT);
		} finally {
			in.close();
		}
	}
}
