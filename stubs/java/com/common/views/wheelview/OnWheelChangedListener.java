// Stand-in for the wheel widget's OnWheelChangedListener: told when a WheelView's current item changes.
package com.common.views.wheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
