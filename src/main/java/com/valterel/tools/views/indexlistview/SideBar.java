/*
 * Shows 27 index labels, "#" then A to Z, in equal vertical cells and turns touches into letter
 * picks. onTouchEvent maps the finger's y to a cell, calls the listener and updates the TextView
 * only when the cell changes, and clears the pick and the pressed background on up or cancel.
 * onDraw lays the labels one per cell and paints the picked one bold in the chosen color.
 */
package com.valterel.tools.views.indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * A column of index letters, "#" then A to Z. Touching or sliding over it reports the letter
 * under the finger (once per letter) and shows it in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int CHOSEN_COLOR = 0xFF2E9E5B;
    private static final int PRESSED_BACKGROUND = 0x22000000;
    private static final int MAX_TEXT_SIZE_SP = 13;

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView textView;
    /**
     * Index into LETTERS of the letter under the finger, or -1 while no finger is down.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The view that shows the touched letter large while the finger is down.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = getPaddingTop();
        int height = getHeight() - top - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        float cell = (float) height / LETTERS.length;
        float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // Text fits 80% of a cell, capped at 13 sp: a 540 px column has 20 px cells, so 16 px text
        // unless 13 sp comes out smaller.
        paint.setTextSize(Math.min(maxSize, cell * 0.8f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? CHOSEN_COLOR : TEXT_COLOR);
            paint.setFakeBoldText(i == choose);
            // drawText takes a baseline; subtracting the mean of ascent (negative) and descent
            // puts the glyphs' vertical middle on the cell's center.
            float y = top + cell * i + cell / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(LETTERS[i], centerX, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no top padding and height 540, y 45 gives 45 / 540 * 27 = 2.25, truncated to 2,
        // which is "B".
        int index = height <= 0 ? -1
                : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // Touches above or below the labels pick "#" or "Z", and a column with no height falls to
        // index 0.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Color 0 is fully transparent, removing the pressed background.
                setBackgroundColor(0);
                choose = -1;
                if (textView != null) {
                    // INVISIBLE hides the letter but keeps the TextView's space in its layout.
                    textView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                if (action == MotionEvent.ACTION_DOWN) {
                    setBackgroundColor(PRESSED_BACKGROUND);
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // Keeps a scrolling parent from taking over a vertical slide along the
                        // column.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // Sliding within one cell reports nothing more; each newly entered cell is
                // reported once.
                if (index != choose) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every event, the down included, keeps the moves and the up coming to
        // this view.
        return true;
    }
}
