/*
 * Creates a WebView in code, turns on JavaScript and DOM storage, and loads the URL passed to
 * newInstance; later navigation stays in the same view.
 */
package com.syvaren.fragment.beautician;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * An embedded web page: the mall pages of NewFoundFragment, and the hidden shop login page that
 * BeauticianMainActivity loads to sign the web session in with the access token.
 */
public class WmdWebFragment extends Fragment {

	private static final String ARG_URL = "url";

	public static WmdWebFragment newInstance(String param1, String url) {
		WmdWebFragment fragment = new WmdWebFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// JavaScript and DOM storage (localStorage, sessionStorage) are off by default in a
		// WebView.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Links stay inside the page instead of opening a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl tells the WebView the navigation is handled here,
				// so no Intent goes to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// The address comes only from the arguments, so a recreated fragment reloads the same
		// page.
		webView.loadUrl(getArguments().getString(ARG_URL));
		return webView;
	}
}
