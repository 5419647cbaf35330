/*
 * Supplies wheel items as floats spaced spaceValue apart, starting at min.
 */
package com.quasalin.carryon.view;

public class SceneDelayAdapter implements WheelAdapter{
	private float min;
	private float max;
	private float spaceValue;
	public SceneDelayAdapter(float min,float max,float spaceValue)
	{
		this.min=min;
		this.max=max;
		this.spaceValue=spaceValue;
	}

	@Override
	public int getItemsCount() {
		// The count truncates and leaves max itself out: min 0, max 10, step 0.5 gives 20 items,
		// 0.0 to 9.5.
		return (int)((max-min)/spaceValue);
	}

	@Override
	public String getItem(int index) {
		return String.valueOf(min+index*spaceValue);
	}

	@Override
	public int getMaximumLength() {
		 int max=Math.max(Math.abs((int)this.max), Math.abs((int)this.min));
		 // items print as floats, "10.0", so the decimal part counts too
		 int maxLen=String.valueOf((float)max).length();
		 if(min<0)
		 {
			 maxLen++;
		 }
		 return maxLen;
	}
}
