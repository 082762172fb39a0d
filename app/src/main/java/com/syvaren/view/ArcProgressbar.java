/*
 * Draws a fixed track arc and an overlay arc whose sweep is the progress value in degrees, so one
 * unit of progress is one degree. The oval is rebuilt on every draw from the view's smaller side,
 * capped by diameter when one is set. addProgress and setShowMoveCircle only store and redraw.
 * setDiameter also asks for a new layout, so onMeasure can size the view to it. The two paints
 * share every stroke setting except colour, and progressPaint is switched to fill only while the
 * tip dot is drawn.
 */
package com.syvaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress arc open at the bottom: a grey track of MAX degrees with the progress drawn over it
 * from its left end, MAX meaning complete. With setShowMoveCircle(true) a dot marks the tip.
 */
public class ArcProgressbar extends View {
	private static final int MAX = 260;
	/**
	 * With MAX at 260 the gap is 100 degrees, so the arc starts at 90 + 50 = 140 degrees, at the
	 * lower left, and ends at 400, which is 40 degrees at the lower right. The gap is centred on
	 * the bottom.
	 */
	private static final float START_ANGLE = 90 + (360 - MAX) / 2f;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float strokeWidth;
	private int diameter;
	private int progress;
	private boolean showMoveCircle = true;

	public ArcProgressbar(Context context) {
		this(context, null);
	}

	public ArcProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = 8 * getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setColor(Color.LTGRAY);
		// Copies style, cap and width from the track, so this must run after the track is set up;
		// only the colour is changed after it.
		progressPaint.set(trackPaint);
		progressPaint.setColor(Color.rgb(0xF5, 0x7C, 0x00));
	}

	/**
	 * Sets the arc to the given progress out of 260, held between 0 and 260.
	 */
	public void addProgress(int progress) {
		// Replaces the stored value rather than adding to it, e.g. 300 becomes 260 and -5 becomes
		// 0.
		this.progress = Math.max(0, Math.min(progress, MAX));
		invalidate();
	}

	public void setShowMoveCircle(boolean showMoveCircle) {
		this.showMoveCircle = showMoveCircle;
		invalidate();
	}

	/**
	 * Sets the arc's outer diameter in pixels; the view then measures to that square.
	 */
	public void setDiameter(int diameter) {
		this.diameter = diameter;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (diameter > 0) {
			// resolveSize lets a smaller AT_MOST limit or an EXACTLY size from the parent win over
			// diameter.
			setMeasuredDimension(resolveSize(diameter, widthMeasureSpec), resolveSize(diameter, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		if (diameter > 0) {
			size = Math.min(size, diameter);
		}
		// The stroke is centred on the oval's edge, so half its width is taken from each side. For
		// example, size 200 with stroke 16 gives radius 92, and the outer edge then lies exactly
		// 100 from the centre.
		float radius = (size - strokeWidth) / 2;
		if (radius <= 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, START_ANGLE, MAX, false, trackPaint);
		if (progress > 0) {
			canvas.drawArc(oval, START_ANGLE, progress, false, progressPaint);
		}
		if (showMoveCircle) {
			// The tip sits on the same circle at START_ANGLE plus the sweep, so at progress 0 the
			// dot marks the track's left end.
			double tip = Math.toRadians(START_ANGLE + progress);
			// The dot is filled with radius strokeWidth. The paint is reset to STROKE afterwards
			// so the next draw's arcs are still strokes.
			progressPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx + (float) (radius * Math.cos(tip)), cy + (float) (radius * Math.sin(tip)), strokeWidth, progressPaint);
			progressPaint.setStyle(Paint.Style.STROKE);
		}
	}
}
