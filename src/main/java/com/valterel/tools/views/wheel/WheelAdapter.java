/*
 * Text-based item source for a wheel: item count, item string by index and a maximum length.
 */
package com.valterel.tools.views.wheel;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
