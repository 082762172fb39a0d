// Stand-in for the shizhefei ViewPager indicator's ScrollBar: the marker that the tab strip draws
// under the selected tab and slides along while the pager scrolls.
package com.shizhefei.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {

    /** Where the marker sits on the tab strip. */
    enum Gravity {
        /** Over the bottom edge of the tabs. */
        BOTTOM_FLOAT
    }

    View getSlideView();
}
