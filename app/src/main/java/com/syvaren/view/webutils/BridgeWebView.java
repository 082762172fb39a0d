/*
 * A WebView subclass that adds nothing but the two constructors.
 */
package com.syvaren.view.webutils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view placed in layouts for pages of the JS bridge.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is inflated from a layout.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
