/*
 * Splits the height into equal rows, one per entry, and maps touch y into the same rows.
 * selectIndex is shared by onTouchEvent, which sets it, and onDraw, which paints that row red.
 * setAssort replaces the letters and drops any selection. With an empty list nothing is drawn and
 * touches go to the superclass.
 */
package com.syvaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Side index bar: the letters stand one above the other over the full height. Touching or
 * sliding over a letter reports it to the OnTouchAssortListener (once per letter change), and
 * lifting the finger reports onTouchAssortUP. It shows A-Z and # until setAssort gives the
 * letters the list really has.
 */
public class AssortView extends View {
	private List<String> assort = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchAssortListener onTouchAssortListener;
	/**
	 * Index of the letter under the finger, -1 when not touched.
	 */
	private int selectIndex = -1;

	public AssortView(Context context) {
		this(context, null);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (char c = 'A'; c <= 'Z'; c++) {
			assort.add(String.valueOf(c));
		}
		assort.add("#");
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAssort(List<String> assort) {
		// The given list is kept by reference, not copied, and null becomes an empty list.
		this.assort = assort == null ? new ArrayList<String>() : assort;
		selectIndex = -1;
		invalidate();
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouchAssortListener) {
		this.onTouchAssortListener = onTouchAssortListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (assort.isEmpty()) {
			return;
		}
		// For example, a height of 540 with 27 entries gives rows 20 px tall.
		float itemHeight = (float) getHeight() / assort.size();
		Paint.FontMetrics fm = paint.getFontMetrics();
		float x = getWidth() / 2f;
		for (int i = 0; i < assort.size(); i++) {
			paint.setColor(i == selectIndex ? Color.RED : Color.GRAY);
			// Ascent is negative, so this baseline puts the middle of the glyph on the middle of
			// the row.
			float baseline = itemHeight * i + (itemHeight - fm.ascent - fm.descent) / 2;
			canvas.drawText(assort.get(i), x, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (assort.isEmpty()) {
			return super.onTouchEvent(event);
		}
		// For example, y 105 in a height of 540 with 27 entries gives 5.25, which truncates to
		// index 5, "F". The clamp covers a finger dragged above the top or below the bottom.
		int index = (int) (event.getY() / getHeight() * assort.size());
		index = Math.max(0, Math.min(index, assort.size() - 1));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Comparing against the last index means sliding within one letter's row calls the
				// listener only once.
				if (index != selectIndex) {
					selectIndex = index;
					invalidate();
					if (onTouchAssortListener != null) {
						onTouchAssortListener.onTouchAssortListener(assort.get(index));
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				selectIndex = -1;
				invalidate();
				if (onTouchAssortListener != null) {
					onTouchAssortListener.onTouchAssortUP();
				}
				break;
		}
		// Consuming every event, DOWN included, makes the view receive the rest of the gesture.
		return true;
	}

	public interface OnTouchAssortListener {
		public void onTouchAssortListener(String s);

		public void onTouchAssortUP();
	}
}
