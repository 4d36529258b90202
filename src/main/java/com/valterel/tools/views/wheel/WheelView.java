/*
 * Shows the rows of a WheelViewAdapter as a vertical wheel centered on currentItem. The rows
 * around it are built into itemsLayout and drawn shifted by scrollingOffset; drags, flings and
 * snaps all move that offset through doScroll, which passes currentItem to the neighbouring row
 * each time the offset crosses half a row. A GestureDetector turns touches into scrolls, flings
 * and taps, and one Scroller with the animator runnable drives both a fling and the snap that
 * follows it. The scrolling listeners hear of the start and end of each such run.
 */
package com.valterel.tools.views.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.valterel.tools.views.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: the rows of a WheelViewAdapter, the current one in the middle between two
 * lines. It scrolls by drag and fling and always comes to rest on a row. The current item changes
 * (and the changing listeners hear of it) as rows pass the middle.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private static final int SNAP_DURATION = 200;
    private static final int LINE_COLOR = 0xFFD2D2D2;
    /**
     * Shades fade from nearly opaque white at the edge to transparent toward the middle row.
     */
    private static final int[] SHADOW_COLORS = new int[]{0xEEFFFFFF, 0xAAFFFFFF, 0x00FFFFFF};

    /**
     * What the Scroller is running: nothing, a fling (always followed by a snap) or a snap.
     */
    private static final int ANIM_NONE = 0;
    private static final int ANIM_FLING = 1;
    private static final int ANIM_SNAP = 2;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /**
     * Tallest row height measured so far; while 0, getItemHeight falls back to 40 dp.
     */
    private int itemHeight = 0;
    /** How far, in pixels, the rows are shifted down from rest. */
    private int scrollingOffset = 0;
    /**
     * True from the first scroll or fling of a run until finishScrolling, and taps are not clicks
     * meanwhile.
     */
    private boolean scrollingPerformed;

    /** The rows around the current item, measured and drawn by this view but never attached. */
    private final LinearLayout itemsLayout;
    /**
     * Adapter index of the first row in itemsLayout; it is negative near the top of the list.
     */
    private int firstItem;
    /**
     * Set whenever the rows may no longer match the adapter, the current item or the view's size;
     * onDraw then rebuilds them.
     */
    private boolean itemsDirty = true;
    /**
     * Rows taken out of itemsLayout, offered back to the adapter as convert views.
     */
    private final List<View> recycledItems = new ArrayList<View>();

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * The Scroller always starts at 0, so this keeps its last y and only the change is passed on.
     */
    private int lastScrollerY;
    private int animMode = ANIM_NONE;
    /**
     * Part of a pixel not yet scrolled, carried from one drag event to the next.
     */
    private float scrollRemainder;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    private final Paint linePaint;
    private final GradientDrawable topShadow;
    private final GradientDrawable bottomShadow;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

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
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the old y minus the new one, so negating it makes a downward drag
                // positive; remainder 0.3 and distanceY -2.6 give 2.9, scrolling 2 and keeping
                // 0.9.
                float delta = scrollRemainder - distanceY;
                int whole = (int) delta;
                scrollRemainder = delta - whole;
                doScroll(whole);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling((int) velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap that ends a drag or fling run is not treated as a click.
                if (!scrollingPerformed) {
                    onTapped(e.getY());
                }
                return true;
            }
        });
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
    }

    /**
     * Shows the adapter's rows, keeping the current item where the new data allows (otherwise the
     * nearest valid one, without telling the listeners).
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // The old adapter must stop notifying this wheel before it is replaced.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Clearing both current and recycled rows keeps views made by the old adapter from being
        // handed to the new one.
        itemsLayout.removeAllViews();
        recycledItems.clear();
        clampCurrentItem();
        scrollingOffset = 0;
        itemsDirty = true;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item and tells the changing listeners if it differs; an index outside
     * the adapter's rows is ignored.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (index < 0 || index >= count) {
            return;
        }
        if (index != currentItem) {
            // Stopping the animation and zeroing the offset puts the new item exactly in the
            // middle; finishScrolling then tells the scroll listeners if a run was in progress.
            stopAnimation();
            scrollingOffset = 0;
            changeCurrentItem(index);
            finishScrolling();
        }
    }

    /**
     * Number of rows the wheel is high when its height is wrap_content.
     */
    public void setVisibleItems(int count) {
        // At least one row is kept.
        visibleItems = Math.max(1, count);
        itemsDirty = true;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void onDataChanged() {
        clampCurrentItem();
        itemsDirty = true;
        invalidate();
    }

    private void clampCurrentItem() {
        int count = getItemsCount();
        if (currentItem >= count) {
            // With no rows at all this leaves currentItem at 0.
            currentItem = Math.max(0, count - 1);
        }
        if (currentItem < 0) {
            currentItem = 0;
        }
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        itemsDirty = true;
        invalidate();
        // Iterating over a copy lets a listener add listeners during its callback.
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    private int getItemHeight() {
        if (itemHeight <= 0) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ITEM_HEIGHT_DP,
                    getResources().getDisplayMetrics());
        }
        return itemHeight;
    }

    // ----- scrolling

    /**
     * Moves the rows down by delta pixels (up when negative), passing the current item on as rows
     * cross the middle; the ends may be pulled at most half a row past the middle.
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        int h = getItemHeight();
        if (count == 0) {
            scrollingOffset = 0;
            invalidate();
            return;
        }
        // With h 40, currentItem 3, offset 0 and delta 25, the offset 25 rounds to 1 step, so pos
        // is 2 and the offset becomes 25 - 40 = -15: row 2 is now current, 15 px above rest.
        scrollingOffset += delta;
        int steps = Math.round((float) scrollingOffset / h);
        int pos = currentItem - steps;
        // Steps past either end stop at the first or last row and leave the extra movement in the
        // offset for the clamp below.
        if (pos < 0) {
            pos = 0;
        } else if (pos >= count) {
            pos = count - 1;
        }
        scrollingOffset -= (currentItem - pos) * h;
        int limit = h / 2;
        boolean clamped = false;
        // At the first row pulled down 30 px with h 40 the offset is cut to the 20 px limit; a
        // fling hitting the limit is ended, and stepAnimation then moves on to the snap.
        if (pos == 0 && scrollingOffset > limit) {
            scrollingOffset = limit;
            clamped = true;
        }
        if (pos == count - 1 && scrollingOffset < -limit) {
            scrollingOffset = -limit;
            clamped = true;
        }
        if (clamped && animMode == ANIM_FLING) {
            scroller.forceFinished(true);
        }
        if (pos != currentItem) {
            changeCurrentItem(pos);
        }
        invalidate();
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    private void fling(int velocityY) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        startScrolling();
        int h = getItemHeight();
        // Bounds keep the fling inside the rows: down to the first, up to the last.
        int maxY = currentItem * h - scrollingOffset;
        int minY = -(count - 1 - currentItem) * h - scrollingOffset;
        lastScrollerY = 0;
        animMode = ANIM_FLING;
        // The fling starts at 0 and stays within minY and maxY; stepAnimation feeds its changes
        // into doScroll.
        scroller.fling(0, 0, 0, velocityY, 0, 0, minY, maxY);
        removeCallbacks(animator);
        postOnAnimation(animator);
    }

    /**
     * Brings the rows to rest on the nearest one.
     */
    private void startSnap() {
        if (scrollingOffset != 0) {
            startScrolling();
            lastScrollerY = 0;
            animMode = ANIM_SNAP;
            // Scrolls by minus the offset over 200 ms so it ends at 0; with offset -15 the rows
            // move 15 px down.
            scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_DURATION);
            removeCallbacks(animator);
            postOnAnimation(animator);
        } else {
            animMode = ANIM_NONE;
            finishScrolling();
        }
    }

    private void stepAnimation() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
        }
        if (!scroller.isFinished()) {
            postOnAnimation(animator);
        } else if (animMode == ANIM_FLING) {
            startSnap();
        } else {
            animMode = ANIM_NONE;
            finishScrolling();
        }
    }

    private void stopAnimation() {
        scroller.forceFinished(true);
        removeCallbacks(animator);
        animMode = ANIM_NONE;
    }

    private void onTapped(float y) {
        int h = getItemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // With centerY 100, h 40 and offset 0, a tap at y 150 gives round(1.25) = 1, the row below
        // the current one; taps on empty rows past the ends are dropped below.
        int rows = Math.round((y - centerY - scrollingOffset) / h);
        int index = currentItem + rows;
        if (index >= 0 && index < getItemsCount()) {
            for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                l.onItemClicked(this, index);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled or without an adapter the wheel takes touches as a plain View.
        if (!isEnabled() || viewAdapter == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            // A down stops any fling or snap so the finger catches the wheel where it is, and
            // drops the fraction left by the last drag.
            stopAnimation();
            scrollRemainder = 0;
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // This runs after the GestureDetector, which calls onFling during the up; checking
            // afterwards leaves a new fling running and snaps in every other case, a tap or a slow
            // release included.
            if (animMode != ANIM_FLING) {
                startSnap();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    // ----- measuring and drawing

    /**
     * Fills itemsLayout with the rows that can show around the current item (empty rows past the
     * ends).
     */
    private void buildItems() {
        int h = getItemHeight();
        int shown = visibleItems;
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentHeight > 0) {
            // Enough rows to fill the height: visibleItems 5, 200 px of content and h 40 give
            // max(5, 6) = 6, so half is 4 and rows run from currentItem - 4 to currentItem + 4,
            // nine in all.
            shown = Math.max(shown, contentHeight / h + 1);
        }
        int half = shown / 2 + 1;
        int first = currentItem - half;
        int last = currentItem + half;
        // Old rows go to the recycled list, and each new row takes the last one added.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            recycledItems.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        for (int i = first; i <= last; i++) {
            View convert = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
            View row = null;
            if (viewAdapter != null) {
                if (i >= 0 && i < count) {
                    row = viewAdapter.getItem(i, convert, itemsLayout);
                } else {
                    row = viewAdapter.getEmptyItem(convert, itemsLayout);
                }
            }
            // Without an adapter or when it returns null, a blank view of row height keeps the
            // other rows in place.
            if (row == null) {
                row = new View(getContext());
                row.setMinimumHeight(h);
            }
            itemsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        firstItem = first;
        itemsDirty = false;
    }

    /**
     * Measures and places the rows, all as high as the tallest row seen so far (rows of other
     * scripts or empty rows may come out lower on their own).
     */
    private void layoutItems(int width) {
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int tallest = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View row = itemsLayout.getChildAt(i);
            // Rows are measured at full width with free height; since itemHeight only grows, every
            // row ends up as tall as the tallest one measured.
            row.measure(widthSpec, unspecified);
            tallest = Math.max(tallest, row.getMeasuredHeight());
        }
        if (tallest > itemHeight) {
            itemHeight = tallest;
        }
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemsLayout.getChildAt(i).getLayoutParams().height = getItemHeight();
        }
        itemsLayout.measure(widthSpec, unspecified);
        // Laid out at the origin; onDraw moves it into place with a translate.
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int hPadding = getPaddingLeft() + getPaddingRight();

        // Rows are built first because the wrap width and the row height come from them, and
        // layoutItems fixes itemHeight before the wrap height below uses it.
        buildItems();
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Unbounded measuring gives the width of the widest row.
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(itemsLayout.getMeasuredWidth() + hPadding, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        layoutItems(width - hPadding);

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Wrap height is visibleItems rows: 5 rows of 40 px give 200 px plus padding.
            height = Math.max(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
                    getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The number of rows built depends on the height, so they are rebuilt.
        itemsDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        // A width change also forces a rebuild, since rows are laid out at a fixed width.
        if (itemsDirty || itemsLayout.getWidth() != right - left) {
            buildItems();
            layoutItems(right - left);
        }
        int h = getItemHeight();
        int centerY = top + (bottom - top) / 2;

        if (getItemsCount() > 0) {
            // Puts the current row's top h/2 above the middle, moved by the offset: centerY 100, h
            // 40, current row four after firstItem and offset 0 give 100 - 20 - 160 = -80.
            int rowsTop = centerY - h / 2 - (currentItem - firstItem) * h + scrollingOffset;
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            canvas.translate(left, rowsTop);
            itemsLayout.draw(canvas);
            canvas.restore();
        }

        // Each shade runs from its edge to the middle row, leaving that row unshaded.
        int shadowHeight = Math.max(0, centerY - h / 2 - top);
        topShadow.setBounds(left, top, right, top + shadowHeight);
        topShadow.draw(canvas);
        bottomShadow.setBounds(left, bottom - shadowHeight, right, bottom);
        bottomShadow.draw(canvas);

        // The two lines mark the top and bottom edges of the middle row.
        canvas.drawLine(left, centerY - h / 2f, right, centerY - h / 2f, linePaint);
        canvas.drawLine(left, centerY + h / 2f, right, centerY + h / 2f, linePaint);
    }
}
