/*
 * View-based item source for a wheel, building a View per position or for an empty slot, with
 * Android DataSetObserver registration for change notices.
 */
package com.valterel.tools.views.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	View getItem(int position, View convertView, ViewGroup parent);

	int getItemsCount();

	/**
	 * Supplies a View for a slot with no data item.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
