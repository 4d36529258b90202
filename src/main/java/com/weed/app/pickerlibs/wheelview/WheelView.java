package com.weed.app.pickerlibs.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import com.valterel.tools.views.wheel.OnWheelScrollListener;
import com.valterel.tools.views.wheel.adapters.ListWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items over the maker's wheel: offset rows show above and below the selected one.
 * When a scroll comes to rest it reports the item with its index counted from the first row, that
 * is, the item's index plus offset.
 */
public class WheelView extends com.valterel.tools.views.wheel.WheelView {

    /**
     * Told the item the wheel came to rest on after the user scrolled it.
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final List<String> items = new ArrayList<String>();
    private int offset = 1;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibleItems(2 * offset + 1);
        addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(com.valterel.tools.views.wheel.WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(com.valterel.tools.views.wheel.WheelView wheel) {
                int i = getCurrentItem();
                if (onWheelViewListener != null && i < items.size()) {
                    onWheelViewListener.onSelected(i + offset, items.get(i));
                }
            }
        });
    }

    /**
     * Number of rows shown above and below the selected one.
     */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        setVisibleItems(2 * this.offset + 1);
    }

    /**
     * Selects the first item.
     */
    public void setSeletionFirst() {
        setCurrentItem(0);
    }

    /**
     * Shows a copy of list, the first item selected.
     */
    public void setItems(List<String> list) {
        refreshList(list);
        setCurrentItem(0);
    }

    /**
     * Shows a copy of list, keeping the selected position where the new list is long enough.
     */
    public void refreshList(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        setViewAdapter(new ListWheelAdapter<String>(getContext(), items));
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }
}
