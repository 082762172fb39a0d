/*
 * The state is the selected index plus offset, and every row's position is worked out from these
 * two on each draw. Dragging changes offset, and every half row crossed moves selected one step.
 * Row height is a fifth of the view's height once laid out, and 40dp before that; onMeasure asks
 * for five default rows. setData keeps the old index when it still fits the new list.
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

/**
 * Wheel picker: SHOW_COUNT rows of text with the selected one in the middle between two lines.
 * Dragging moves the rows and reports each row passed through selecting; lifting the finger
 * settles on the middle row and reports it through endSelect. setDefault selects without
 * reporting.
 */
public class ScrollerNumberPicker extends View {
	private static final int SHOW_COUNT = 5;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float defaultItemHeight;
	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	/**
	 * Drag distance not yet turned into a row change, in pixels; positive is downwards.
	 */
	private float offset;
	private float lastY;
	private OnSelectListener onSelectListener;

	public ScrollerNumberPicker(Context context) {
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		defaultItemHeight = 40 * density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(density);
	}

	public void setData(ArrayList<String> data) {
		this.data = data == null ? new ArrayList<String>() : data;
		// An out-of-range index is clamped to the last row. An empty list gives max(0, -1) = 0, so
		// selected is 0 even with no data, which is why getSelectedText checks the size.
		selected = Math.max(0, Math.min(selected, this.data.size() - 1));
		offset = 0;
		invalidate();
	}

	public void setDefault(int index) {
		// An out-of-range index is ignored and leaves the old selection.
		if (index >= 0 && index < data.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	public int getSelected() {
		return selected;
	}

	/**
	 * Text of the selected row, "" when the wheel is empty.
	 */
	public String getSelectedText() {
		return selected < data.size() ? data.get(selected) : "";
	}

	public int getListSize() {
		return data.size();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	private float itemHeight() {
		// For example, a height of 300 gives 60 px rows.
		return getHeight() > 0 ? (float) getHeight() / SHOW_COUNT : defaultItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width follows the parent. The height prefers five default rows but yields to an
		// EXACTLY size or a smaller AT_MOST limit.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (defaultItemHeight * SHOW_COUNT), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		for (int i = 0; i < data.size(); i++) {
			// For example, centerY 150, row height 60, selected 3 and offset 10 put row 4's centre
			// at 150 + 60 + 10 = 220.
			float rowCenter = centerY + (i - selected) * itemHeight + offset;
			// Rows lying more than a row beyond either edge are skipped.
			if (rowCenter < -itemHeight || rowCenter > getHeight() + itemHeight) {
				continue;
			}
			// Rows fade the further they stand from the middle.
			float distance = Math.min(1f, Math.abs(rowCenter - centerY) / (centerY == 0 ? 1 : centerY));
			textPaint.setColor(i == selected ? Color.BLACK : Color.GRAY);
			textPaint.setAlpha((int) (255 * (1 - 0.6f * distance)));
			// Sets the baseline so the glyph's middle sits on rowCenter.
			canvas.drawText(data.get(i), x, rowCenter - (fm.ascent + fm.descent) / 2, textPaint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Stops scrolling parents from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				float itemHeight = itemHeight();
				int before = selected;
				// Dragging down moves to earlier rows, and a single event can cross several. With
				// rows of 60 and offset 100, the loop steps back twice, leaving offset -20.
				while (offset > itemHeight / 2 && selected > 0) {
					selected--;
					offset -= itemHeight;
				}
				while (offset < -itemHeight / 2 && selected < data.size() - 1) {
					selected++;
					offset += itemHeight;
				}
				// Past either end the wheel stops half a row out.
				offset = Math.max(-itemHeight / 2, Math.min(offset, itemHeight / 2));
				// Reported once per move event with the final row, so a fast move across several
				// rows reports only the last one.
				if (before != selected && onSelectListener != null) {
					onSelectListener.selecting(selected, data.get(selected));
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The offset drops to zero with no animation, so the selected row jumps to the
				// middle.
				offset = 0;
				invalidate();
				if (onSelectListener != null) {
					// Called on every lift or cancel, including a plain tap that changed nothing.
					onSelectListener.endSelect(selected, data.get(selected));
				}
				break;
		}
		return true;
	}

	public interface OnSelectListener {
		public void selecting(int id, String text);

		public void endSelect(int id, String text);
	}
}
