package com.weed.app.pickerlibs.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: offset rows show above and below the selected one, which sits between
 * two lines. Drag and fling scroll it; it comes to rest on an item and then reports it to the
 * listener with its index counted from the first row, that is, the item's index plus offset.
 */
public class WheelView extends View {

    /**
     * Told the item the wheel came to rest on after the user scrolled it.
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int TEXT_SIZE_SP = 18;
    private static final int ITEM_PADDING_DP = 10;
    private static final int SNAP_DURATION = 200;
    private static final int SELECTED_COLOR = 0xFF333333;
    private static final int NORMAL_COLOR = 0xFFAAAAAA;
    private static final int LINE_COLOR = 0xFF83CDE6;

    private final List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int selectedIndex = 0;
    /** Scroll position in pixels: item i is in the middle at i times the item height. */
    private int scrollPos = 0;
    private OnWheelViewListener onWheelViewListener;

    private final Paint textPaint;
    private final Paint linePaint;
    private final int itemHeight;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private boolean flinging;
    private boolean userScrolled;
    private float scrollRemainder;

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DP,
                getResources().getDisplayMetrics());
        itemHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2 * padding;
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                userScrolled = true;
                float delta = scrollRemainder + distanceY;
                int whole = (int) delta;
                scrollRemainder = delta - whole;
                scrollBy(whole);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (items.isEmpty()) {
                    return false;
                }
                userScrolled = true;
                flinging = true;
                scroller.fling(0, scrollPos, 0, (int) -velocityY, 0, 0, 0, (items.size() - 1) * itemHeight);
                removeCallbacks(animator);
                postOnAnimation(animator);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap picks the tapped row, bringing it to the middle first.
                float centerY = getHeight() / 2f;
                int rows = Math.round((e.getY() - centerY) / itemHeight);
                if (!items.isEmpty()) {
                    int target = Math.max(0, Math.min(items.size() - 1, selectedIndex + rows));
                    userScrolled = true;
                    snapTo(target);
                }
                return true;
            }
        });
    }

    /**
     * Number of rows shown above and below the selected one.
     */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        requestLayout();
        invalidate();
    }

    /**
     * Selects the first item, without telling the listener.
     */
    public void setSeletionFirst() {
        stopAnimation();
        selectedIndex = 0;
        scrollPos = 0;
        invalidate();
    }

    /**
     * Shows a copy of list, the first item selected.
     */
    public void setItems(List<String> list) {
        stopAnimation();
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedIndex = 0;
        scrollPos = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Shows a copy of list, keeping the selected position where the new list is long enough.
     */
    public void refreshList(List<String> list) {
        stopAnimation();
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
        scrollPos = selectedIndex * itemHeight;
        invalidate();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    private void scrollBy(int dy) {
        if (items.isEmpty()) {
            return;
        }
        int min = -itemHeight / 2;
        int max = (items.size() - 1) * itemHeight + itemHeight / 2;
        scrollPos = Math.max(min, Math.min(max, scrollPos + dy));
        selectedIndex = Math.max(0, Math.min(items.size() - 1, Math.round((float) scrollPos / itemHeight)));
        invalidate();
    }

    private void snapTo(int index) {
        flinging = false;
        int target = index * itemHeight;
        if (target == scrollPos) {
            onSettled();
            return;
        }
        scroller.startScroll(0, scrollPos, 0, target - scrollPos, SNAP_DURATION);
        removeCallbacks(animator);
        postOnAnimation(animator);
    }

    private void stepAnimation() {
        if (scroller.computeScrollOffset()) {
            scrollBy(scroller.getCurrY() - scrollPos);
        }
        if (!scroller.isFinished()) {
            postOnAnimation(animator);
        } else if (flinging) {
            snapTo(selectedIndex);
        } else {
            onSettled();
        }
    }

    private void onSettled() {
        invalidate();
        if (userScrolled) {
            userScrolled = false;
            if (onWheelViewListener != null && selectedIndex < items.size()) {
                onWheelViewListener.onSelected(selectedIndex + offset, items.get(selectedIndex));
            }
        }
    }

    private void stopAnimation() {
        scroller.forceFinished(true);
        removeCallbacks(animator);
        flinging = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            stopAnimation();
            scrollRemainder = 0;
        }
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !flinging && scroller.isFinished() && !items.isEmpty()) {
            snapTo(selectedIndex);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            float widest = 0;
            for (String item : items) {
                widest = Math.max(widest, textPaint.measureText(item == null ? "" : item));
            }
            width = (int) Math.ceil(widest) + itemHeight + getPaddingLeft() + getPaddingRight();
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        int height = itemHeight * (offset * 2 + 1) + getPaddingTop() + getPaddingBottom();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + i * itemHeight - scrollPos;
            if (y < top - itemHeight || y > bottom + itemHeight) {
                continue;
            }
            textPaint.setColor(i == selectedIndex ? SELECTED_COLOR : NORMAL_COLOR);
            String text = items.get(i);
            canvas.drawText(text == null ? "" : text, centerX, y + baseline, textPaint);
        }
        canvas.restore();

        float half = itemHeight / 2f;
        canvas.drawLine(left, centerY - half, right, centerY - half, linePaint);
        canvas.drawLine(left, centerY + half, right, centerY + half, linePaint);
    }
}
