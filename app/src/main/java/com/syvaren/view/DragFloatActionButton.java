/*
 * The button moves by translation on top of its laid-out position, and each drag starts from the
 * current translation. DOWN records the raw finger point and the translation, and MOVE measures
 * from that point. Once the finger passes the slop, the superclass press is cancelled and later
 * moves, plus the final UP, are consumed here so no click fires. Short touches fall through to the
 * superclass, which handles press state and clicks.
 */
package com.syvaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Floating button the user can drag anywhere inside its parent. A touch that moves less than the
 * touch slop is still a click and goes to the click listener; a drag does not click.
 */
public class DragFloatActionButton extends ImageView {
	private final int touchSlop;
	private float downX;
	private float downY;
	private float startX;
	private float startY;
	private boolean dragging;

	public DragFloatActionButton(Context context) {
		this(context, null);
	}

	public DragFloatActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the view moves under the finger, and its
				// local coordinates would shift with it.
				downX = event.getRawX();
				downY = event.getRawY();
				startX = getTranslationX();
				startY = getTranslationY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				float dy = event.getRawY() - downY;
				// For example, with a slop of 24, a move of 15 right and 20 down gives a hypot of
				// 25, which starts a drag.
				if (!dragging && Math.hypot(dx, dy) > touchSlop) {
					dragging = true;
					// Cancels the press the superclass began, so no click or long click follows.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (dragging) {
					moveTo(startX + dx, startY + dy);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dragging = false;
					return true;
				}
				break;
		}
		// DOWN, moves within the slop and an UP that ends no drag reach the superclass, which
		// performs the click.
		return super.onTouchEvent(event);
	}

	/**
	 * Moves by translation, kept so the button stays wholly inside its parent.
	 */
	private void moveTo(float translationX, float translationY) {
		View parent = (View) getParent();
		if (parent != null) {
			// Keeps getLeft() + translation at or above 0 and getRight() + translation at or below
			// the parent width. For example, left 300, right 400 and a parent width of 500 allow
			// -300 to 100.
			translationX = Math.max(-getLeft(), Math.min(translationX, parent.getWidth() - getRight()));
			translationY = Math.max(-getTop(), Math.min(translationY, parent.getHeight() - getBottom()));
		}
		setTranslationX(translationX);
		setTranslationY(translationY);
	}
}
