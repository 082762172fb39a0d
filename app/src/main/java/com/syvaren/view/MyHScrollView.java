/*
 * After the superclass handles a scroll change, every added listener gets the same four values in
 * the order it was added. Listeners are never removed, so each one stays for the view's life, and
 * one added twice is called twice.
 */
package com.syvaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * HorizontalScrollView that passes each scroll change on to every listener added, so a header
 * row can drag the scroll views of the list rows along with it.
 */
public class MyHScrollView extends HorizontalScrollView {
	private List<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// listeners is null while the superclass constructor may already scroll.
		if (listeners != null) {
			for (OnScrollChangedListener listener : listeners) {
				// Passes absolute positions, so a listener can copy l directly to line another
				// view up.
				listener.onScrollChanged(l, t, oldl, oldt);
			}
		}
	}

	public interface OnScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
