/*
 * Adds nothing of its own; all its measuring comes from MyGridView.
 */
package com.syvaren.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GridView that takes the full height of all its rows, for use inside a scrolling parent.
 */
public class NoScrollGridView extends MyGridView {
	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
