package com.quasalin.carryon.view;

/**
 * Wheel adapter for the whole numbers min..max (both included), each formatted with format
 * (a String.format pattern such as "%02d").
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int mMin;

	private int mMax;

	private String mFormat;

	public NumericWheelAdapter(int min, int max, String format) {
		mMin = min;
		mMax = max;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		// min 0, max 59 gives 60 items. If max is below min, the count is 0 or negative.
		return mMax - mMin + 1;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index gives null, which WheelView skips when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(mFormat, mMin + index);
	}

	@Override
	public int getMaximumLength() {
		// Only the two ends are measured. With "%02d" over 0..59, both are 2 characters.
		return Math.max(String.format(mFormat, mMin).length(), String.format(mFormat, mMax).length());
	}
}
