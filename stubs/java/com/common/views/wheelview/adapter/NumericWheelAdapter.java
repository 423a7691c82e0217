// Stand-in for the wheel widget's NumericWheelAdapter: the numbers min..max as wheel items.
package com.common.views.wheelview.adapter;

import android.content.Context;

public class NumericWheelAdapter {

	private final int min;
	private final int max;

	public NumericWheelAdapter(Context context, int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItemText(int index) {
		return String.valueOf(min + index);
	}
}
