/*
 * Callback receiving a WheelView plus two int values, the old one then the new one.
 */
package com.valterel.tools.views.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
