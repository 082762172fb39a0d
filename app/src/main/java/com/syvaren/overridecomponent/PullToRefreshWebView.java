/*
 * Puts a MyWebView into the pull-to-refresh layout; a pull counts only when the page is scrolled
 * to its very top.
 */
package com.syvaren.overridecomponent;

import android.content.Context;
import android.util.AttributeSet;

import com.syvaren.webviewclient.MyWebView;

/**
 * A web page that reloads when pulled down from its top.
 */
public class PullToRefreshWebView extends PullToRefreshBase<MyWebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MyWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new MyWebView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // A scroll offset of 0 means the page shows its top; at any other offset the web view
        // handles the drag itself.
        return getRefreshableView().getScrollY() == 0;
    }
}
