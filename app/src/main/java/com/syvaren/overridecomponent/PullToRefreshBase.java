/*
 * Lays out a header and the subclass's view vertically, with the header collapsed to height 0.
 * onInterceptTouchEvent watches each gesture and takes it over once the finger moves down past the
 * touch slop while isReadyForPullDown holds. onTouchEvent then grows the header at half the
 * finger's speed and lets the header switch between pull and release states. Released in the
 * release state, it enters REFRESHING, pins the header at full size and calls the listener; the
 * caller must end it with onPullDownRefreshComplete, which collapses the header.
 */
package com.syvaren.overridecomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that refreshes when pulled down: a header above the refreshable view grows while the
 * user drags down from the top; released beyond the header's full height it starts a refresh
 * (onPullDownToRefresh) until onPullDownRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 拖动距离与头部高度之比 */
    private static final float OFFSET_RADIO = 2.0f;

    private final HeaderLayout header;
    private final T refreshableView;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private final int touchSlop;
    private float lastMotionY = -1;
    /**
     * True from the intercepted drag until up or cancel; onTouchEvent acts only while it is set.
     */
    private boolean isBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Minimum movement in pixels before a move counts as a drag, so small jitters on a tap do
        // not open the header.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new HeaderLayout(context);
        // Height 0 keeps the header hidden until a pull sets its layout height.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its top, so a drag down pulls the header.
     */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        // Reaches the private field of the nested header directly, which Java allows inside the
        // outer class.
        header.lastUpdated.setText(label);
    }

    /**
     * Also the path for a pull released short of full height; it resets the text and collapses the
     * header without checking the current state.
     */
    public void onPullDownRefreshComplete() {
        header.setState(ILoadingLayout.State.RESET);
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled or refreshing, touches pass to the child and a drag is never started.
        if (!pullRefreshEnabled || header.getState() == ILoadingLayout.State.REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - lastMotionY;
                // Only a downward move larger than the slop, begun while the view shows its top,
                // is taken. lastMotionY is reset here, so the header growth in onTouchEvent starts
                // from this point and excludes the slop distance.
                if (deltaY > touchSlop && isReadyForPullDown()) {
                    lastMotionY = event.getY();
                    isBeingDragged = true;
                }
                break;
            default:
                break;
        }
        // Returning true steals the rest of the gesture: the child gets a cancel, and later events
        // go to onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an intercepted drag this view consumes nothing, so events are left unhandled.
        if (!isBeingDragged) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - lastMotionY;
                lastMotionY = event.getY();
                // The finger's movement counts at half rate. With the header at 40 px and a move
                // of 30 px, the height becomes 40 + 15 = 55. An upward move can shrink it but
                // never below 0, and the int cast drops the fraction of each step.
                int height = Math.max(0, header.getLayoutParams().height + (int) (deltaY / OFFSET_RADIO));
                setHeaderHeight(height);
                // The ratio uses contentSize as full height. At 120 px content, 60 px gives 0.5,
                // the pull state, and 120 px or more gives at least 1, the release state; dragging
                // back below full height returns to the pull state.
                header.onPull(height / (float) header.getContentSize());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                // Both up and cancel end the drag. In the release state either one starts the
                // refresh; otherwise the header collapses and resets.
                if (header.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
                    header.setState(ILoadingLayout.State.REFRESHING);
                    // The header stays pinned at its content size while refreshing, so the status
                    // text stays visible until onPullDownRefreshComplete.
                    setHeaderHeight(header.getContentSize());
                    if (refreshListener != null) {
                        refreshListener.onPullDownToRefresh(this);
                    }
                } else {
                    onPullDownRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The header's height lives in its layout params, and requestLayout makes the new value take
     * effect on the next layout pass.
     */
    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    public interface OnRefreshListener<V extends View> {

        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /**
     * Status text and the last update time.
     */
    private static class HeaderLayout extends LinearLayout implements ILoadingLayout {

        private final TextView status;
        private final TextView lastUpdated;
        private final int contentSize;
        private State state = State.NONE;

        HeaderLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            // Full header height is 60 dp in pixels: on a screen of density 2 that is 120 px, the
            // height at which a pull turns into release-to-refresh.
            contentSize = (int) (60 * context.getResources().getDisplayMetrics().density);
            status = new TextView(context);
            lastUpdated = new TextView(context);
            addView(status);
            addView(lastUpdated);
            // Starts in RESET so the pull text shows before any drag; NONE lasts only during
            // construction.
            setState(State.RESET);
        }

        @Override
        public int getContentSize() {
            return contentSize;
        }

        @Override
        public void setState(State state) {
            this.state = state;
            switch (state) {
                case RELEASE_TO_REFRESH:
                    status.setText("松开刷新");
                    break;
                case REFRESHING:
                    status.setText("正在刷新...");
                    break;
                // Every other state, including RESET, NONE and PULL_TO_REFRESH, shows the pull
                // text.
                default:
                    status.setText("下拉刷新");
                    break;
            }
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public void onPull(float scale) {
            State next = scale >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            // Text is set only on a change, not again on every move event.
            if (next != state) {
                setState(next);
            }
        }
    }
}
