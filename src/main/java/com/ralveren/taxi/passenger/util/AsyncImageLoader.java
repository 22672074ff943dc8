/*
 * Keeps one in-memory image cache per process. loadDrawable either answers from the cache at once
 * or starts a thread that downloads the URL, caches the result and hands it to an ImageCallback on
 * the main thread.
 */
package com.ralveren.taxi.passenger.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from URLs on a background thread and keeps them in memory.
 */
public class AsyncImageLoader {
	private static final AsyncImageLoader instance = new AsyncImageLoader();
	private final Map<String, Drawable> cache = new HashMap<String, Drawable>();
	private final Handler ui = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable);
	}

	public static AsyncImageLoader getInstance() {
		return instance;
	}

	/** The cached image, or null; then the image is loaded and handed to the callback on the main thread. */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		synchronized (cache) {
			// A hit returns the image and the callback is never called. A miss returns null, and
			// the callback always fires later, with null if the download failed.
			if (cache.containsKey(imageUrl))
				return cache.get(imageUrl);
		}
		new Thread(() -> {
			Drawable d = null;
			try (InputStream in = new URL(imageUrl).openStream()) {
				d = Drawable.createFromStream(in, imageUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Failed loads are not cached, so the next call for that URL tries again. Two calls
			// for the same uncached URL each download it.
			if (d != null) {
				synchronized (cache) {
					cache.put(imageUrl, d);
				}
			}
			final Drawable loaded = d;
			ui.post(() -> callback.imageLoaded(loaded));
		}).start();
		return null;
	}
}
