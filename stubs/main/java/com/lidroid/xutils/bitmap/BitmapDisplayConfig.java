// A small stand-in for the xUtils bitmap API, written from the app's calls: the display settings
// handed to a load callback (the app only passes it through).
package com.lidroid.xutils.bitmap;

/**
 * Holds no settings, unlike the xUtils config with its sizes and drawables.
 */
public class BitmapDisplayConfig {
}
