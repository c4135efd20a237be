/*
 * Static helpers: a network availability check, a lowercase hex MD5 of a UTF-8 string, two-digit
 * zero padding, and splitting a key=value query string into a map.
 */
package com.rentenia.squaredance.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Util {

	/**
	 * 判断是否有可用的网络连接
	 */
	public static boolean checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 32位小写的md5摘要，用作access_token
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0-255 and printing with %02x keeps leading zeros, so every digest
				// comes out as 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 不足两位时前面补0
	 */
	public static String format(int x) {
		String s = "" + x;
		// Pads only single characters: 5 gives 05, while 12 and 123 stay as they are.
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}

	/**
	 * 把 key=value&key=value 形式的字符串解析成Map
	 */
	public static Map<String, String> URLRequest(String str) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : str.split("&")) {
			int i = pair.indexOf('=');
			// Pairs with no '=' or an empty key are skipped; a later duplicate key replaces an
			// earlier one, and values are kept undecoded.
			if (i > 0) {
				map.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return map;
	}
}
