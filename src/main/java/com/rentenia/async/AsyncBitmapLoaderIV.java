/*
 * Loads bitmaps from URLs in the background and keeps them in a process-wide map of soft
 * references keyed by URL, so the garbage collector may reclaim them under memory pressure.
 * loadBitmap answers a cache hit at once; on a miss it returns null, downloads on a new thread,
 * stores the result and posts the callback through a Handler, so the callback runs on the thread
 * that asked for the image.
 */
package com.rentenia.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片，内存中用软引用缓存
 */
public class AsyncBitmapLoaderIV {
	/**
	 * Shared by all instances; every read and write synchronizes on the map itself.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * 已缓存时直接返回图片，否则返回null，在线程中下载后回调
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
			final ImageCallBack imageCallBack) {
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		// The no-argument Handler binds to the looper of the calling thread, so it is created
		// here, before the worker starts, to bring the callback back to the caller's thread.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(imageURL);
				// A failed download caches nothing and never calls back, so the caller keeps
				// whatever it was already showing.
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					public void run() {
						imageCallBack.imageLoad(imageView, bitmap);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * Returns null on any exception, including a connect or read wait longer than 10 seconds;
	 * BitmapFactory also yields null when the bytes are not a decodable image.
	 */
	private static Bitmap download(String imageURL) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageURL)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
