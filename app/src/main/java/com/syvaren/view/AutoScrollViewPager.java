/*
 * A single Runnable posted to a main-looper Handler turns the page and then posts itself again, so
 * it keeps ticking until removed, even while the adapter has fewer than two pages. Every path that
 * posts it first removes any pending post, so at most one turn is queued. The autoScroll flag
 * limits the touch handling to times when the timer has been started.
 */
package com.syvaren.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that, between startAutoScroll and stopAutoScroll, turns to the next page every
 * INTERVAL ms and back to the first after the last. A finger on the pager holds the timer.
 */
public class AutoScrollViewPager extends ViewPager {
	private static final long INTERVAL = 3000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean autoScroll;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// For example, with 4 pages and the current page 3, (3 + 1) % 4 = 0, so the pager
				// animates back to the first page.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps repeated start calls from queuing a second turn, which would double
		// the rate.
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, INTERVAL);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(turn);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (autoScroll) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				handler.removeCallbacks(turn);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Restarts the full interval when the finger lifts, so the page does not turn
				// right after the user's own swipe.
				handler.removeCallbacks(turn);
				handler.postDelayed(turn, INTERVAL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
