/*
 * Adds nothing of its own; all its measuring comes from MyListView.
 */
package com.syvaren.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView that takes the full height of all its rows, for use inside a scrolling parent.
 */
public class NoScrollListView extends MyListView {
	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
