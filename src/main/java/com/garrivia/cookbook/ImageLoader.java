/*
 * Loads pictures into image views. DisplayImage shows a cached bitmap at once; otherwise it shows
 * the loader placeholder and hands the download to a pool of three threads. A finished bitmap is
 * stored in the static cache and set on the main thread through handler, but only if the view's
 * tag still holds the same address.
 */
package com.garrivia.cookbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from their addresses in image views: a placeholder first, then the picture once
 * it is downloaded off the main thread. Downloaded pictures are kept for the process.
 */
public class ImageLoader {
	/**
	 * The cache is static, so every ImageLoader shares it, and it is synchronized because pool
	 * threads write to it. It has no size limit, and failed or undecodable downloads are never
	 * stored, so they are tried again on the next call.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, int loader, final ImageView imageView) {
		// A recycled view may be asked for another picture before this one arrives.
		imageView.setTag(url);
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(loader);
		// A null or empty address keeps the placeholder and starts no download.
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.w("ImageLoader", url + ": " + e);
					return;
				}
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
