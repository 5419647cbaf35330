// A small stand-in for the xUtils bitmap API, written from the app's calls: where a delivered
// bitmap came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	/**
	 * There is no DISK_CACHE value, unlike in xUtils.
	 */
	MEMORY_CACHE, URI
}
