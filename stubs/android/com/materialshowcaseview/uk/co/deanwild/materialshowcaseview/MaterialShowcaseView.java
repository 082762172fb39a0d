// Stand-in for the MaterialShowcaseView guide overlay: a mask laid over the whole activity with a
// round hole around the target view and the given content picture beside it; a single-use id
// makes it show only once until reset.
package com.materialshowcaseview.uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS = "showcase_single_use";

    private final Activity activity;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mask = new Path();
    private final ImageView content;
    private View target;
    private boolean dismissOnTouch;
    private int delay;
    private String singleUseId;

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        maskPaint.setColor(0xb2000000);
        content = new ImageView(activity);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    /** Lets the overlay with this single-use id show again. */
    public static void resetSingleUse(Context context, String showcaseId) {
        prefs(context).edit().remove(showcaseId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void show() {
        if (singleUseId != null) {
            if (prefs(activity).getBoolean(singleUseId, false)) {
                return;
            }
            prefs(activity).edit().putBoolean(singleUseId, true).apply();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }, delay);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The content goes under the target when the target is in the upper half, else above it.
        int[] hole = hole();
        if (hole != null) {
            int y = hole[1] < getHeight() / 2 ? hole[1] + hole[2] : hole[1] - hole[2] - content.getHeight();
            content.setY(Math.max(0, y));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mask.reset();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        int[] hole = hole();
        if (hole != null) {
            mask.addCircle(hole[0], hole[1], hole[2], Path.Direction.CW);
        }
        canvas.drawPath(mask, maskPaint);
    }

    /** Centre x, centre y and radius of the hole around the target, in this view's coordinates. */
    private int[] hole() {
        if (target == null || target.getWidth() == 0) {
            return null;
        }
        int[] at = new int[2];
        int[] self = new int[2];
        target.getLocationInWindow(at);
        getLocationInWindow(self);
        int radius = Math.max(target.getWidth(), target.getHeight()) / 2 + 20;
        return new int[] {at[0] - self[0] + target.getWidth() / 2, at[1] - self[1] + target.getHeight() / 2, radius};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return true;
    }

    public static class Builder {

        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** The picture shown beside the target. */
        public Builder setContentDraw(int drawableId) {
            view.content.setImageResource(drawableId);
            return this;
        }

        /** The content is a picture, so there is no text to colour. */
        public Builder setContentTextColor(int color) {
            return this;
        }

        public Builder setMaskColour(int color) {
            view.maskPaint.setColor(color);
            return this;
        }

        public Builder setDelay(int delayMillis) {
            view.delay = delayMillis;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            view.singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView show() {
            view.show();
            return view;
        }
    }
}
