/*
 * Slides a row sideways to reveal menu buttons laid out just outside its bounds. Opening and
 * closing scroll the whole layout: smoothOpen and smoothClose run the Scroller through the
 * animator frame by frame, and a drag sets scrollX directly between closed and the summed menu
 * width. dispatchTouchEvent resets the per-gesture flags on each down, records velocity and closes
 * another open row; onInterceptTouchEvent takes the gesture from the children once it turns into a
 * horizontal swipe, or at the down when it is blocked or only closes this row. The static openMenu
 * is shared by every instance.
 */
package com.valterel.tools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose other children are menu buttons hidden
 * beside it. A sideways swipe slides the content away to show them (swipe left to show them on the
 * right with left swipe on, right otherwise). One row is open at a time: touching another row
 * closes it; in iOS mode that touch does nothing else. A tap on the content of an open row closes
 * it.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Length in milliseconds of the open and close animations.
     */
    private static final int SETTLE_DURATION = 250;

    /** The row whose menu is open, if any. */
    private static SwipeMenuLayout openMenu;

    private boolean ios = true;
    private boolean leftSwipe = true;
    private boolean swipeEnable = true;

    /**
     * Sum of the measured widths of the menu children that are not GONE, set in onMeasure; it is
     * how far the row scrolls to open.
     */
    private int menuWidth;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;

    private float downX;
    private float downY;
    private float lastX;
    private boolean swiping;
    /** The gesture only closes this open row (a tap on its content). */
    private boolean closeOnUp;
    /** The gesture is ignored (iOS mode, another row was open). */
    private boolean blocked;

    /**
     * Advances the Scroller once per animation frame and scrolls to its position, posting itself
     * again until the scroll is finished.
     */
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
            }
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            }
        }
    };

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // The fling threshold is at least 400 px per second whatever the device reports.
        minFlingVelocity = Math.max(vc.getScaledMinimumFlingVelocity(), 400);
        scroller = new Scroller(context);
    }

    /**
     * iOS mode: while another row is open, a touch on this one only closes that row.
     */
    public SwipeMenuLayout setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    /**
     * true: swipe left, menu on the right; false: swipe right, menu on the left.
     */
    public SwipeMenuLayout setLeftSwipe(boolean leftSwipe) {
        if (this.leftSwipe != leftSwipe) {
            this.leftSwipe = leftSwipe;
            // The menus move to the other side and the open offset changes sign, so the row is
            // closed and laid out again.
            quickClose();
            requestLayout();
        }
        return this;
    }

    /**
     * With swiping off the row stays closed.
     */
    public SwipeMenuLayout setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            quickClose();
        }
        return this;
    }

    /**
     * Closes the menu at once, without animation.
     */
    public void quickClose() {
        scroller.forceFinished(true);
        removeCallbacks(animator);
        // Jumps straight to closed so no frame shows the row partly open.
        scrollTo(0, 0);
        if (openMenu == this) {
            openMenu = null;
        }
    }

    private void smoothOpen() {
        openMenu = this;
        // Positive scrollX moves the content left to show menus laid out to its right, negative
        // shows those on the left; menus 80 and 60 px wide open at 140 or -140.
        settleTo(leftSwipe ? menuWidth : -menuWidth);
    }

    private void smoothClose() {
        if (openMenu == this) {
            openMenu = null;
        }
        settleTo(0);
    }

    private void settleTo(int x) {
        // Stops any running settle first so only one animation posts the animator.
        scroller.forceFinished(true);
        removeCallbacks(animator);
        // The scroll starts from the current offset, so a half-dragged row finishes from where the
        // finger left it.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SETTLE_DURATION);
        postOnAnimation(animator);
    }

    private boolean isOpen() {
        // Any nonzero offset counts, including a row dragged part way or still animating.
        return getScrollX() != 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            return;
        }
        View content = getChildAt(0);
        // The content is measured against the parent's specs and alone sets this layout's size, so
        // menus never widen or heighten the row.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int contentWidth = content.getMeasuredWidth();
        int contentHeight = content.getMeasuredHeight();
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        menuWidth = 0;
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = menu.getLayoutParams();
            // MATCH_PARENT menus take exactly the row's inner height; others get it as an upper
            // bound.
            int menuHeightSpec = lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST), 0, lp.height);
            // Fixed widths are kept; MATCH_PARENT and WRAP_CONTENT both measure to the menu's
            // natural width.
            int menuWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(menuWidthSpec, menuHeightSpec);
            menuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        View content = getChildAt(0);
        content.layout(left, top, right, top + content.getMeasuredHeight());
        // Menus go beyond the content's edge: in a 400 px row without padding and with menus 80
        // and 60 px wide, left swipe lays them at 400 to 480 and 480 to 540, otherwise at -80 to 0
        // and -140 to -80.
        int x = leftSwipe ? right : left;
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            int w = menu.getMeasuredWidth();
            if (leftSwipe) {
                menu.layout(x, top, x + w, top + menu.getMeasuredHeight());
                x += w;
            } else {
                menu.layout(x - w, top, x, top + menu.getMeasuredHeight());
                x -= w;
            }
        }
        // Keep an open row open after a relayout, at the menu's (possibly new) width.
        if (getScrollX() != 0 && scroller.isFinished()) {
            scrollTo(leftSwipe ? menuWidth : -menuWidth, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeding the tracker here means it sees every event, including moves a child handled
        // before this layout intercepted, so the fling velocity covers the whole gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swiping = false;
            closeOnUp = false;
            blocked = false;
            downX = lastX = ev.getX();
            downY = ev.getY();
            // A touch anywhere on this row closes the other open row; in iOS mode the rest of this
            // gesture is then ignored.
            if (openMenu != null && openMenu != this) {
                openMenu.smoothClose();
                blocked = ios;
            } else if (isOpen() && isOnContent(ev.getX())) {
                closeOnUp = true;
            }
        }
        // Recycling waits until after dispatch so settleAfterSwipe, run from onTouchEvent on up or
        // cancel, can still read the velocity.
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        return handled;
    }

    /**
     * Whether x (in this view's coordinates) falls on the visible part of the content.
     */
    private boolean isOnContent(float x) {
        // Adding scrollX maps a touch into the children's coordinates: with the row open at 140 in
        // a 400 px row, x 300 maps to 440, past the content and on a menu, while x 200 maps to
        // 340, on the content.
        float contentX = x + getScrollX();
        View content = getChildAt(0);
        return content != null && contentX >= content.getLeft() && contentX < content.getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taking the down from the children keeps the content from getting a click out of
                // a gesture that only closes a row or is blocked.
                return blocked || closeOnUp;
            case MotionEvent.ACTION_MOVE:
                if (shouldStartSwipe(ev)) {
                    startSwipe(ev);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean shouldStartSwipe(MotionEvent ev) {
        // A swipe needs at least one menu child and never starts in a blocked gesture or twice in
        // one gesture.
        if (!swipeEnable || blocked || swiping || getChildCount() < 2) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // With slop 16, dx 20 and dy 5 start a swipe, while dx 20 and dy 25 do not because the
        // move is more vertical.
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    private void startSwipe(MotionEvent ev) {
        swiping = true;
        closeOnUp = false;
        // Resetting lastX here makes the drag follow the finger from this point, so the distance
        // covered inside the slop does not jump the row.
        lastX = ev.getX();
        scroller.forceFinished(true);
        removeCallbacks(animator);
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps a scrolling parent from taking the gesture back for a vertical scroll.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down makes this layout the target of the rest of the gesture when
                // no child took it, so the swipe checks below can still run.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && shouldStartSwipe(ev)) {
                    startSwipe(ev);
                }
                if (swiping) {
                    // A finger moving left gives a positive delta, towards a right-hand menu;
                    // lastX moves only by the whole pixels used so the fraction carries: lastX
                    // 100.0 and x 96.6 give delta 3 and lastX 97.0.
                    int delta = (int) (lastX - ev.getX());
                    lastX -= delta;
                    int min = leftSwipe ? 0 : -menuWidth;
                    int max = leftSwipe ? menuWidth : 0;
                    // The offset stays between closed and fully open on this row's menu side.
                    scrollTo(Math.max(min, Math.min(max, getScrollX() + delta)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    settleAfterSwipe();
                } else if (closeOnUp) {
                    smoothClose();
                }
                swiping = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    settleAfterSwipe();
                }
                swiping = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * After a swipe the row opens on a fling towards the menu or when more than half of it shows,
     * and closes otherwise.
     */
    private void settleAfterSwipe() {
        float velocity = 0;
        if (velocityTracker != null) {
            // Velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }
        // Positive towards the menu.
        float towardsMenu = leftSwipe ? -velocity : velocity;
        boolean open;
        // With threshold 400 and menuWidth 140: a left-swipe release at -800 px/s opens whatever
        // the offset; a slow release at scrollX 80 opens because it is over 70, at 60 it closes.
        if (Math.abs(velocity) > minFlingVelocity) {
            open = towardsMenu > 0;
        } else {
            open = Math.abs(getScrollX()) > menuWidth / 2;
        }
        // The menuWidth check keeps a row with no visible menus from being recorded as open.
        if (open && menuWidth > 0) {
            smoothOpen();
        } else {
            smoothClose();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the shared reference so it never points at a detached row, and puts the row back
        // to closed.
        if (openMenu == this) {
            quickClose();
        }
        super.onDetachedFromWindow();
    }
}
