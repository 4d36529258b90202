/*
 * Pair of callbacks a WheelView calls when scrolling starts and when it finishes.
 */
package com.valterel.tools.views.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
