// A small stand-in for the xUtils bitmap API, written from the app's calls: decodes local image
// files synchronously on the calling thread and keeps them in a memory cache keyed by path.
package com.lidroid.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {

	// Holds decoded bitmaps up to an eighth of the heap, counted in bytes.
	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();

	/**
	 * Delivers the bitmap of the local file to the callback, from the memory cache when it holds
	 * the path; onLoadFailed when the file cannot be decoded.
	 */
	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		Bitmap bitmap = uri == null ? null : mMemoryCache.get(uri);
		BitmapLoadFrom from;
		if (bitmap != null) {
			from = BitmapLoadFrom.MEMORY_CACHE;
		} else {
			from = BitmapLoadFrom.URI;
			bitmap = uri == null ? null : BitmapFactory.decodeFile(uri);
			if (bitmap == null) {
				callBack.onLoadFailed(container, uri, null);
				return;
			}
			mMemoryCache.put(uri, bitmap);
		}
		callBack.onLoadCompleted(container, uri, bitmap, mDisplayConfig, from);
	}

	/**
	 * Drops the cached bitmap of this path.
	 */
	public void clearCache(String uri) {
		// This drops only the memory cache; xUtils clearCache also drops the path's disk cache,
		// which this stub lacks.
		clearMemoryCache(uri);
	}

	public void clearMemoryCache(String uri) {
		mMemoryCache.remove(uri);
	}
}
