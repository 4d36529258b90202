package com.valterel.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An EditText with a clear button at its right end, shown while it has focus and text; tapping the
 * button empties the field. A drawableRight from the layout is used as the button, else a grey
 * circled cross.
 */
public class ClearEditView extends AppCompatEditText {

    private static final int CLEAR_SIZE_DP = 18;

    private Drawable clearDrawable;
    private boolean clearPressed;

    public ClearEditView(Context context) {
        super(context);
        init();
    }

    public ClearEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Drawable right = getCompoundDrawables()[2];
        if (right == null) {
            int size = (int) (CLEAR_SIZE_DP * getResources().getDisplayMetrics().density);
            right = new ClearDrawable(size);
        }
        if (right.getBounds().isEmpty()) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        clearDrawable = right;
        if (getCompoundDrawablePadding() == 0) {
            setCompoundDrawablePadding((int) (6 * getResources().getDisplayMetrics().density));
        }
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (clearDrawable == null) {
            return;
        }
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        Drawable[] ds = getCompoundDrawables();
        Drawable wanted = show ? clearDrawable : null;
        if (ds[2] != wanted) {
            setCompoundDrawables(ds[0], ds[1], wanted, ds[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    private boolean isOnClear(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right == null || right != clearDrawable) {
            return false;
        }
        int left = getWidth() - getPaddingRight() - right.getBounds().width() - getCompoundDrawablePadding();
        return event.getX() >= left && event.getX() <= getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            clearPressed = isOnClear(event);
        }
        if (clearPressed) {
            if (action == MotionEvent.ACTION_UP) {
                clearPressed = false;
                if (isOnClear(event)) {
                    setText("");
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                clearPressed = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A grey disc with a white cross.
     */
    private static class ClearDrawable extends Drawable {
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ClearDrawable(int size) {
            this.size = size;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            float r = Math.min(b.width(), b.height()) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFBBBBBB);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(Math.max(1f, r / 5f));
            float d = r * 0.45f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
