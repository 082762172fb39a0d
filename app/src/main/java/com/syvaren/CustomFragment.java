/*
 * Sets up a pull-to-refresh web view and its client, then loads the customer URL with the token
 * once, and again on each pull-down. pullwebView, mwebView and wvClient are set here and read by
 * the refresh listener, so a pull works only after onCreateView has run. If building or loading
 * the first URL throws, the user goes to login and the host activity finishes.
 */
package com.syvaren;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.syvaren.constant.GlobalConstant;
import com.syvaren.overridecomponent.PullToRefreshBase;
import com.syvaren.overridecomponent.PullToRefreshWebView;
import com.syvaren.webviewclient.MyWebView;
import com.syvaren.webviewclient.SPDefalutWebViewClient;
import com.syvaren.webviewclient.WebAppInterface;

/**
 * The customer tab of the legacy MainActivity: the customer page (DOMAIN + "/custom.do") with the
 * login token, reloaded by pulling down, like the home and performance tabs.
 */
@SuppressLint("ValidFragment")
public class CustomFragment extends DefaultWebViewFragment {

	public CustomFragment() {
	}

	/**
	 * The app given here goes to the JavaScript bridge below; the no-argument constructor does not
	 * set it.
	 */
	public CustomFragment(SPApplication app) {
		this.app = app;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View customView = inflater.inflate(R.layout.fragment_custom, container, false);
		pullwebView = (PullToRefreshWebView) customView.findViewById(R.id.webview_custom);
		pullwebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyWebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyWebView> refreshView) {
				try {
					// A failed reload is only logged, unlike the first load, which sends the user
					// to login.
					mwebView.loadUrl(wvClient.reMakeTokenUrl(GlobalConstant.DOMAIN + "/custom.do"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyWebView> refreshView) {
			}
		});

		wvClient = new SPDefalutWebViewClient(this.getActivity(), pullwebView);
		mwebView = pullwebView.getRefreshableView();
		mwebView.getSettings().setJavaScriptEnabled(true);
		mwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mwebView.getSettings().setUserAgentString("User-Agent:MG_Android");
		mwebView.setWebViewClient(wvClient);
		try {
			String url = wvClient.reMakeTokenUrl(GlobalConstant.DOMAIN + "/custom.do");
			// The bridge is registered before loadUrl, so page script can call it as "Android"
			// from the first page.
			mwebView.addJavascriptInterface(new WebAppInterface(pullwebView, app), "Android");
			mwebView.loadUrl(url);
			wvClient.setLastUpdateTime();
		} catch (Exception e) {
			e.printStackTrace();
			gotoLoginPage(getActivity());
			getActivity().finish();
		}
		return customView;
	}
}
