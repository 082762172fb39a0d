/*
 * Uses two layers. Finished strokes are drawn into cacheBitmap through cacheCanvas when the finger
 * lifts, while the stroke in progress lives in path and is painted over the bitmap on each draw.
 * The bitmap exists only after onSizeChanged gives a real size. Before that, strokes are not kept,
 * and clear and save have nothing to work on. The touched flag tells save whether anything has
 * been drawn since the last clear.
 */
package com.syvaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad: the finger's path is drawn in the pen colour over the back colour, and save()
 * writes what was drawn to a PNG file in the app's cache folder.
 */
public class LinePathView extends View {
	private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private int backColor = Color.TRANSPARENT;
	private float lastX;
	private float lastY;
	/**
	 * True once anything was drawn since the last clear.
	 */
	private boolean touched;

	public LinePathView(Context context) {
		this(context, null);
	}

	public LinePathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		penPaint.setColor(Color.BLACK);
	}

	public void setPenColor(int color) {
		// Strokes already drawn into the bitmap keep their old colour.
		penPaint.setColor(color);
	}

	public void setBackColor(int color) {
		backColor = color;
		// Wipes the drawing so the whole bitmap takes the new background.
		clear();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			Bitmap old = cacheBitmap;
			// The new bitmap is filled with the back colour and the old contents are copied to its
			// top-left. Growing adds background, while shrinking cuts off what falls outside. The
			// old bitmap is recycled only after the copy.
			cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			cacheCanvas = new Canvas(cacheBitmap);
			cacheCanvas.drawColor(backColor);
			if (old != null) {
				cacheCanvas.drawBitmap(old, 0, 0, null);
				old.recycle();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		canvas.drawPath(path, penPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				path.reset();
				path.moveTo(x, y);
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// The last point becomes the control point and the curve ends halfway to the new
				// point, so the pieces join smoothly. For example, last (10,10) and new (20,30)
				// give control (10,10) and end (15,20).
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
				touched = true;
				break;
			case MotionEvent.ACTION_UP:
				// quadTo stopped at a midpoint, so the path is carried on to where the finger
				// lifted.
				path.lineTo(x, y);
				touched = true;
				if (cacheCanvas != null) {
					// Draws the finished stroke into the bitmap. The path is reset next so onDraw
					// does not paint it a second time.
					cacheCanvas.drawPath(path, penPaint);
				}
				path.reset();
				break;
		}
		invalidate();
		return true;
	}

	/**
	 * Wipes the drawing back to the back colour.
	 */
	public void clear() {
		if (cacheCanvas != null) {
			// Fills the whole bitmap, replacing both strokes and the old background.
			cacheBitmap.eraseColor(backColor);
		}
		path.reset();
		touched = false;
		invalidate();
	}

	/**
	 * Writes the drawing as a PNG and returns the file, or null when nothing was drawn.
	 */
	public File save() throws IOException {
		if (!touched || cacheBitmap == null) {
			return null;
		}
		// Naming the file by the current time lets successive saves write separate files.
		File file = new File(getContext().getCacheDir(), "sign_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument has no effect.
			cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			// The finally block closes the stream even when compress throws.
			out.close();
		}
		return file;
	}
}
