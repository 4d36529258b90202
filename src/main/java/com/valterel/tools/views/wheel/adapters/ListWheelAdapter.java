package com.valterel.tools.views.wheel.adapters;

import android.content.Context;

import com.valterel.tools.beans.CityBean;

import java.util.List;

/**
 * Wheel rows from a list; a null list gives no rows. A CityBean row shows its name (its toString()
 * is the pinyin name, which the area lists do not carry); any other row its toString().
 */
public class ListWheelAdapter<T> extends AbstractWheelTextAdapter {

    private List<T> items;

    public ListWheelAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            T item = items.get(index);
            if (item instanceof CityBean) {
                return ((CityBean) item).name;
            }
            return item == null ? null : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }
}
