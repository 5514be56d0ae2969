package com.eldarix.happypingpang.oldandroid.utils;

import java.io.UnsupportedEncodingException;

/**
 * RC4 stream cipher for the auth blob that web pages ask for. The key comes from the system
 * property "hpp.rc4key" (plain default below); the server holds the same key to decode it.
 */
public class RC4Util {

	private static final String DEFAULT_KEY = "happypingpang";

	public static byte[] encryptionRC4Byte(String data) {
		if (data == null) {
			return null;
		}
		try {
			return rc4(data.getBytes("UTF-8"), System.getProperty("hpp.rc4key", DEFAULT_KEY).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private static byte[] rc4(byte[] input, byte[] key) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[input.length];
		int i = 0;
		j = 0;
		for (int k = 0; k < input.length; k++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			out[k] = (byte) (input[k] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
