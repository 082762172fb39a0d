// Stand-in for the shizhefei ViewPager indicator's LayoutBar: a scroll bar whose marker is
// inflated from a layout resource.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class LayoutBar implements ScrollBar {

    private final View slideView;

    /**
     * The gravity argument is ignored in this stub, and the strip always draws the bar at the
     * bottom, unlike the shizhefei library, which places the bar by it.
     */
    public LayoutBar(Context context, int layoutId, Gravity gravity) {
        // Inflated against a throwaway parent so the layout's own width/height are kept.
        this.slideView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    @Override
    public View getSlideView() {
        return slideView;
    }
}
