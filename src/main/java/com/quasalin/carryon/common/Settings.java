package com.quasalin.carryon.common;

/**
 * Screen sizes and storage folders filled in by BaseApplication.start().
 */
public class Settings {

	public static int P_HEIGHT;
	public static int P_WIDTH;
	public static int STATUS_HEIGHT;

	/**
	 * Static fields, so all of these are null or 0 until BaseApplication.start() sets them.
	 */
	public static String BASE_PATH;
	public static String TEMP_PATH;
	public static String CACHE_PATH;
	public static String DEVICE_PATH;
	public static String USER_PATH;
}
