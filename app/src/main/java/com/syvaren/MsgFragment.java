/*
 * Shows the server's main page in a pull-to-refresh WebView, loading DOMAIN + "/main.do" after
 * wvClient reworks the URL with a token. onCreateView builds the view, the JavaScript settings and
 * the web client, registers a WebAppInterface under the name "Android", and loads the page. A pull
 * down repeats the load. A failure on the first load sends the user to the login page and finishes
 * the host activity.
 */
package com.syvaren;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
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
 * 本程序用于在当前页面中请求并显示页面
 * 
 */
@SuppressLint({ "ValidFragment", "SetJavaScriptEnabled", "JavascriptInterface" })
public class MsgFragment extends DefaultWebViewFragment {

	// Empty constructor for the framework to recreate the fragment. In that case this class does
	// not set app.
	public MsgFragment() {
	}

	public MsgFragment(SPApplication app) {
		this.app = app;
	}

	@Override
	// 每次页面初始化都会调用
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View msgView = inflater.inflate(R.layout.fragment_msg, container, false);
		pullwebView = (PullToRefreshWebView) msgView.findViewById(R.id.webview_home);
		
		/** 下拉刷新控件监听 */
		pullwebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyWebView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<MyWebView> refreshView) {
				// Runs only on a pull, by which time onCreateView has assigned wvClient and
				// mwebView further down. A fresh WebAppInterface is registered under the same
				// "Android" name before the reload.
				try {
					String address = wvClient.reMakeTokenUrl(GlobalConstant.DOMAIN + "/main.do");
					mwebView.addJavascriptInterface(new WebAppInterface(pullwebView, app), "Android");
					mwebView.loadUrl(address);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<MyWebView> refreshView) {
			}
		});
		
		wvClient = new SPDefalutWebViewClient(this.getActivity(), (PullToRefreshWebView) pullwebView);
		mwebView = pullwebView.getRefreshableView();

		mwebView.getSettings().setJavaScriptEnabled(true);
		mwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用 缓存：
		// Replaces the whole user agent with this literal string, so the server sees no default
		// WebView agent.
		mwebView.getSettings().setUserAgentString("User-Agent:MG_Android");

		mwebView.setWebViewClient(wvClient);

		// Any exception here, including one from building the token URL, sends the user to the
		// login page and finishes the host activity.
		try {
			String url = wvClient.reMakeTokenUrl(GlobalConstant.DOMAIN + "/main.do");
			mwebView.addJavascriptInterface(new WebAppInterface(pullwebView, app), "Android");
			Log.i("msgfragment load..", "加载的URL为：" + url);
			mwebView.loadUrl(url);
			wvClient.setLastUpdateTime();
		} catch (Exception e) {
			e.printStackTrace();
			super.gotoLoginPage(getActivity());
			getActivity().finish();
		}
		return msgView;
	}

}
