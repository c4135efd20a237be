/*
 * Performs a GET against an address given without its scheme and returns the whole response body
 * decoded as UTF-8.
 */
package com.rentenia.squaredance.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * 访问视频站接口，返回UTF-8文本
 */
public class APIConnection {

	public String get(String url) throws Exception {
		// 参数值（关键字、评论）已由调用者编码；地址里其余的中文（昵称）发送前编码
		String encoded = new URI("http://" + url).toASCIIString();
		HttpURLConnection conn = (HttpURLConnection) new URL(encoded)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Runs even when reading fails, so the connection is released while the exception
			// still reaches the caller.
			conn.disconnect();
		}
	}
}
