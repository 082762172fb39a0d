/*
 * Watches raw touch positions in dispatchTouchEvent, before SwipeRefreshLayout or the list handle
 * them, so the gesture is seen even when the list consumes it. On UP, canLoad checks the upward
 * distance, the list's last row and the busy flags. A load sets loading, which blocks further
 * loads and, for a ListView, adds a spinner footer until setLoading(false) removes it. The list is
 * found lazily in the first layout.
 */
package com.syvaren.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * SwipeRefreshLayout around a list that also loads more: pulling the list up while its last row
 * is showing calls the OnLoadListener once and shows a spinner under the list until
 * setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout {
	private final int touchSlop;
	private AbsListView listView;
	private View footer;
	private OnLoadListener onLoadListener;
	private boolean loading;
	private float downY;
	private float lastY;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Keeps the first AbsListView among the direct children; later layouts do not search
		// again.
		if (listView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof AbsListView) {
					listView = (AbsListView) getChildAt(i);
					break;
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw coordinates are used so scrolling the list does not change the measured
				// distance.
				downY = event.getRawY();
				lastY = downY;
				break;
			case MotionEvent.ACTION_MOVE:
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				lastY = event.getRawY();
				if (canLoad()) {
					// The flag is set before onLoad, so a listener that calls setLoading(false) at
					// once clears it. The other order would leave the spinner showing.
					setLoading(true);
					onLoadListener.onLoad();
				}
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * A load starts when the finger moved up by more than the touch slop, the list's last row is
	 * on screen, and neither a load nor a refresh is running.
	 */
	private boolean canLoad() {
		if (onLoadListener == null || listView == null || loading || isRefreshing()) {
			return false;
		}
		ListAdapter adapter = listView.getAdapter();
		// downY - lastY is positive when the finger moved up. For example, down at 800 and up at
		// 700 is 100, which beats a slop of 24 if the last visible position is the adapter's last
		// index.
		return downY - lastY > touchSlop && adapter != null && adapter.getCount() > 0
				&& listView.getLastVisiblePosition() == adapter.getCount() - 1;
	}

	public void setLoading(boolean loading) {
		// Repeated calls with the same value do nothing, so the footer is never added twice.
		if (this.loading == loading) {
			return;
		}
		this.loading = loading;
		// For a list that is not a ListView, the flag still blocks loads but no spinner is shown.
		if (!(listView instanceof ListView)) {
			return;
		}
		ListView list = (ListView) listView;
		if (loading) {
			if (footer == null) {
				// The footer is built once and reused for every load.
				FrameLayout frame = new FrameLayout(getContext());
				frame.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				footer = frame;
			}
			// Passing false for isSelectable keeps the spinner row from being selected or clicked.
			list.addFooterView(footer, null, false);
		} else if (footer != null) {
			list.removeFooterView(footer);
			downY = 0;
			lastY = 0;
		}
	}

	public interface OnLoadListener {
		public void onLoad();
	}
}
