/*
 * Callback receiving a WheelView and the index of a clicked item.
 */
package com.valterel.tools.views.wheel;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
