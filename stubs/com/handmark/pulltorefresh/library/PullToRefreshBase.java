// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library),
// which no registry serves. Plain: the pulled view just follows the finger, no loading header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A frame around a scrolling view (the refreshable view). Dragging that view beyond its top edge
 * (or bottom edge, as the {@link Mode} allows) by more than a threshold and letting go starts a
 * refresh: the listener is called and further pulls wait for {@link #onRefreshComplete()}.
 * Children declared inside it in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** Which edges may be pulled. */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Where a pull stands; every change is reported to the OnPullEventListener. */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** Finger travel, in dp, that turns a pull into a refresh. */
    private static final int PULL_THRESHOLD_DP = 64;

    private final T refreshableView;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    /** The edge of the pull under way, or null. */
    private Mode direction;
    private float downY;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnPullEventListener<T> onPullEventListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = Math.round(PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        // The XML attributes (padding, divider, ...) go to the refreshable view, not to the frame.
        setPadding(0, 0, 0, 0);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the scrolling view this frame wraps, from the frame's own XML attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        onPullEventListener = listener;
    }

    /** Ends the refresh under way, so the view can be pulled again. */
    public void onRefreshComplete() {
        if (state == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Content declared inside the frame in XML belongs to the refreshable view.
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /** Adds a view to the frame itself, beside the refreshable view. */
    protected final void addViewToFrame(View child) {
        super.addView(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                direction = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                return direction != null || startPull(event.getY() - downY);
            default:
                return direction != null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty list.
                downY = event.getY();
                direction = null;
                return isEnabled() && state != State.REFRESHING;
            case MotionEvent.ACTION_MOVE:
                if (direction == null && !startPull(event.getY() - downY)) {
                    return true;
                }
                float distance = Math.abs(event.getY() - downY);
                refreshableView.setTranslationY((direction == Mode.PULL_FROM_START ? distance : -distance) / 2);
                setState(distance >= threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                return true;
            case MotionEvent.ACTION_UP:
                endPull(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endPull(false);
                return true;
            default:
                return true;
        }
    }

    /** Starts a pull when the finger went far enough toward an edge the view sits at. */
    private boolean startPull(float dy) {
        if (!isEnabled() || state == State.REFRESHING || Math.abs(dy) <= touchSlop) {
            return false;
        }
        if (dy > 0 && mode.allowsStart() && !refreshableView.canScrollVertically(-1)) {
            direction = Mode.PULL_FROM_START;
        } else if (dy < 0 && mode.allowsEnd() && !refreshableView.canScrollVertically(1)) {
            direction = Mode.PULL_FROM_END;
        } else {
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        setState(State.PULL_TO_REFRESH);
        return true;
    }

    private void endPull(boolean released) {
        if (direction == null) {
            return;
        }
        refreshableView.setTranslationY(0);
        boolean refresh = released && state == State.RELEASE_TO_REFRESH
                && (onRefreshListener != null || onRefreshListener2 != null);
        Mode pulled = direction;
        if (!refresh) {
            setState(State.RESET);
            direction = null;
            return;
        }
        setState(State.REFRESHING);
        direction = null;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (pulled == Mode.PULL_FROM_START) {
            onRefreshListener2.onPullDownToRefresh(this);
        } else {
            onRefreshListener2.onPullUpToRefresh(this);
        }
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (onPullEventListener != null) {
            onPullEventListener.onPullEvent(this, state, direction != null ? direction : mode);
        }
    }
}
