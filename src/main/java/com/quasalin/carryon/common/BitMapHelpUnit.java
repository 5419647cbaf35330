package com.quasalin.carryon.common;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * Hands out one shared BitmapUtils, so clearing a cached picture on it reaches every screen.
 */
public class BitMapHelpUnit {

	private static BitmapUtils sBitmapUtils;

	/**
	 * The context is not needed: the shared instance only reads local files.
	 */
	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (sBitmapUtils == null) {
			sBitmapUtils = new BitmapUtils();
		}
		return sBitmapUtils;
	}
}
