package com.valterel.tools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A group of tags. The app only names the type (a field of RoomFragment that nothing fills), so it
 * lays nothing out.
 */
public class TagGroup extends ViewGroup {

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
