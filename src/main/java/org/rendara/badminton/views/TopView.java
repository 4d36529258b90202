/*
 * Inflates view_top into itself and reads the optional XML attributes for title, right text, right
 * icon and back-arrow visibility. One click handler serves all three clickable views. A left click
 * goes to the left listener or, when none is set and the context is an Activity, finishes that
 * Activity. A click on either right view goes to the right listener, if one is set.
 */
package org.rendara.badminton.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.rendara.badminton.R;

/**
 * The title bar every screen draws itself: back on the left, a title, and a text or an icon on the
 * right. Back finishes the screen unless a left listener is set.
 */
public class TopView extends LinearLayout implements View.OnClickListener {
    private TextView titleTv;
    private TextView rightTv;
    private ImageView rightIv;
    /**
     * Null means the back arrow finishes the hosting Activity.
     */
    private OnLeftClickListener leftListener;
    private OnRightClickListener rightListener;

    public interface OnLeftClickListener {
        void onLeftClick(View v);
    }

    public interface OnRightClickListener {
        void onRightClick(View v);
    }

    public TopView(Context context) {
        this(context, null);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's children become children of this view and are
        // found with findViewById on this.
        LayoutInflater.from(context).inflate(R.layout.view_top, this, true);
        titleTv = (TextView) findViewById(R.id.tv_top_title);
        rightTv = (TextView) findViewById(R.id.tv_top_right);
        rightIv = (ImageView) findViewById(R.id.iv_top_right);
        View leftIv = findViewById(R.id.iv_top_left);
        // This view is the listener for all three, and onClick tells them apart by id.
        leftIv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        // When built from code through the one-argument constructor, attrs is null: the title
        // stays empty and every view keeps the visibility set in view_top.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopView);
            titleTv.setText(a.getString(R.styleable.TopView_topTitle));
            String right = a.getString(R.styleable.TopView_topRightText);
            // The right text and the right icon are each shown only when given, both when both
            // are; nothing here hides them again.
            if (!TextUtils.isEmpty(right)) {
                rightTv.setText(right);
                rightTv.setVisibility(VISIBLE);
            }
            int icon = a.getResourceId(R.styleable.TopView_topRightIcon, 0);
            if (icon != 0) {
                rightIv.setImageResource(icon);
                rightIv.setVisibility(VISIBLE);
            }
            // topShowBack defaults to true; false makes the arrow INVISIBLE rather than GONE, so
            // it still takes its space.
            leftIv.setVisibility(a.getBoolean(R.styleable.TopView_topShowBack, true) ? VISIBLE : INVISIBLE);
            // Recycled only after the last read, since a recycled TypedArray must not be used.
            a.recycle();
        }
    }

    public void setTitleText(String title) {
        titleTv.setText(title);
    }

    public TextView getRightTextView() {
        return rightTv;
    }

    public View getRightView() {
        return rightIv;
    }

    public void setOnLeftListener(OnLeftClickListener l) {
        leftListener = l;
    }

    public void setOnRightListener(OnRightClickListener l) {
        rightListener = l;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_left) {
            // A set listener replaces the default finish(), so the screen decides what back does.
            if (leftListener != null) {
                leftListener.onLeftClick(v);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if (rightListener != null) {
            // The right text and the right icon reach the same listener; v tells which one was
            // tapped, and without a listener the tap does nothing.
            rightListener.onRightClick(v);
        }
    }
}
