/*
 * Bridge object whose @JavascriptInterface methods are callable from page JavaScript once
 * registered on a WebView. A page can turn the pull-to-refresh gesture off or on and fetch the
 * appsn and utoken query string built from SPApplication credentials.
 */
package com.syvaren.webviewclient;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.syvaren.SPApplication;
import com.syvaren.apputil.AppHelper;
import com.syvaren.overridecomponent.PullToRefreshWebView;

public class WebAppInterface {

    PullToRefreshWebView mContext;
    SPApplication app;

    public WebAppInterface(PullToRefreshWebView c, SPApplication a) {
        mContext = c;
        app = a;
    }

    /**
     * Stop PullRefrash..
     */
    @JavascriptInterface
    public void stopPullToRefrush() {
        // Pulling stays disabled until a page calls startPullToRefrush.
        mContext.setPullRefreshEnabled(false);
    }

    @JavascriptInterface
    public void startPullToRefrush() {
        mContext.setPullRefreshEnabled(true);
    }

    /**
     * 返回Token
     *
     */
    @JavascriptInterface
    public String getToken() {
        // If building the token throws, the empty string is returned, so JavaScript always gets a
        // string and never an exception.
        String tokenStr = "";
        try {
            tokenStr = makeToken2String();
            Log.i("WebAppInterface:", "Get the Token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tokenStr;
    }

    /**
     * 拼接Token
     *
     * @throws Exception
     */
    private String makeToken2String() throws Exception {
        StringBuffer suffixSb = new StringBuffer();
        // Output looks like appsn=S&utoken=T with no leading ?, ready to append to a query. It
        // matches what SPDefalutWebViewClient adds to URLs.
        suffixSb.append("appsn=" + app.getAppSerialNumber() + "&");
        String token = "";
        token = AppHelper.makeUToken(app.getAppKey(), app.getLoginName(), app.getPassword());
        suffixSb.append("utoken=" + token);
        return suffixSb.toString();
    }


}
