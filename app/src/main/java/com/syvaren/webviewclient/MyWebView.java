/*
 * A WebView subclass that adds nothing but the two constructors.
 */
package com.syvaren.webviewclient;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view held by PullToRefreshWebView.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is inflated from a layout.
     */
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
