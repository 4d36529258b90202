/*
 * Lets the right-hand compound drawable of an EditText act as a button. A press that starts on the
 * icon while a listener is set is kept from the EditText for the whole gesture, and the listener
 * runs only if the finger lifts still over the icon; every other touch goes to normal text
 * editing.
 */
package com.valterel.tools.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText whose right compound drawable is a button: a tap on it goes to the icon click
 * listener instead of moving the cursor (e.g. to show or hide a password).
 */
public class MultEditView extends AppCompatEditText {

    private OnClickListener iconClickListener;
    private boolean iconPressed;

    public MultEditView(Context context) {
        super(context);
    }

    public MultEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIconClickListener(OnClickListener listener) {
        this.iconClickListener = listener;
    }

    private boolean isOnIcon(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; without one there is nothing
        // to hit.
        Drawable icon = getCompoundDrawables()[2];
        if (icon == null) {
            return false;
        }
        int right = getWidth() - getPaddingRight();
        // The zone runs from the icon's left edge, less the drawable padding, to the full width
        // including the right padding: width 300, right padding 10, icon 24 and drawable padding 8
        // give x from 258 to 300.
        int left = right - icon.getBounds().width() - getCompoundDrawablePadding();
        return event.getX() >= left && event.getX() <= getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down keeps the EditText from moving the cursor or starting a
                // selection; the check runs only when there is a listener to call.
                iconPressed = iconClickListener != null && isOnIcon(event);
                if (iconPressed) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (iconPressed) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (iconPressed) {
                    iconPressed = false;
                    // Lifting outside the zone drops the click, so a press can be backed out of by
                    // sliding off the icon.
                    if (isOnIcon(event) && iconClickListener != null) {
                        iconClickListener.onClick(this);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (iconPressed) {
                    // The cancelled press is still consumed so the EditText never sees half a
                    // gesture, and no click is sent.
                    iconPressed = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
