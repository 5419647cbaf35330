package com.quasalin.carryon.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a click coming less than MIN_CLICK_INTERVAL ms after the last
 * handled one, so a double tap does not run the action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 1000;

	/** elapsedRealtime of the last handled click, -1 before the first one. */
	private long mLastClickTime = -1;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// elapsedRealtime does not move with wall-clock changes. A tap 999 ms after the last
		// handled one is dropped; one at 1000 ms goes through.
		if (mLastClickTime >= 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		// Only handled clicks restart the interval, so dropped taps do not extend it.
		mLastClickTime = now;
		doOnClick(v);
	}

	public abstract void doOnClick(View v);
}
