/*
 * setMeasure stores a fixed pixel size, and onMeasure uses it, ignoring the parent's specs, once
 * both values are positive. setMeasure does not request a layout, so a new size takes effect at
 * the next measure pass.
 */
package com.syvaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that measures to the size given by setMeasure (the screen size for the full-screen
 * player) instead of the video's aspect ratio; until then it measures as a plain VideoView.
 */
public class CustomVideoView extends VideoView {
	private int measureWidth;
	private int measureHeight;

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMeasure(int width, int height) {
		this.measureWidth = width;
		this.measureHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (measureWidth > 0 && measureHeight > 0) {
			// A zero or negative value in either field falls back to the normal VideoView
			// measuring.
			setMeasuredDimension(measureWidth, measureHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
