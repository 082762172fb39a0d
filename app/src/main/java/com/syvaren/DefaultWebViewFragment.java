/*
 * Holds what the legacy web tabs share, and sends them to the old login screen when a page address
 * cannot be built. Subclasses fill the four protected fields themselves, since nothing here sets
 * them.
 */
package com.syvaren;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.syvaren.overridecomponent.PullToRefreshWebView;
import com.syvaren.webviewclient.SPDefalutWebViewClient;

/**
 * Base of the legacy web tabs of MainActivity: each tab keeps the application for its JavaScript
 * bridge, its pull-to-refresh web view, the web view inside it and the client that adds the
 * login token to the page addresses.
 */
public class DefaultWebViewFragment extends Fragment {

	protected SPApplication app;
	protected PullToRefreshWebView pullwebView;
	protected SPDefalutWebViewClient wvClient;
	protected WebView mwebView;

	/**
	 * Opens the login of this legacy path, for a page address that could not be built because the
	 * login context is missing.
	 */
	public void gotoLoginPage(Activity activity) {
		Intent intent = new Intent(activity, Old_LoginActivity.class);
		// The action extra is read from the action_account resource at call time, so it follows
		// the current locale.
		intent.putExtra("action", activity.getString(R.string.action_account));
		activity.startActivity(intent);
	}
}
