/*
 * Shows a pull-to-refresh web page for GlobalConstant.DOMAIN plus "/performance.do", passing the
 * URL through wvClient.reMakeTokenUrl before every load. onCreateView inflates the layout and
 * wires the refresh listener. It then wraps the pull view in an SPDefalutWebViewClient, configures
 * the inner MyWebView and makes the first load. A pull-down repeats that load with a newly built
 * URL. The fields pullwebView, mwebView, wvClient and app are inherited from
 * DefaultWebViewFragment.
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

@SuppressLint("ValidFragment")
public class PerformanceFragment extends DefaultWebViewFragment {


    public PerformanceFragment() {
    }

    /**
     * Android recreates fragments through the no-argument constructor, so app is set only when
     * this constructor is called directly.
     */
    public PerformanceFragment(SPApplication app) {
        this.app = app;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View performanceView = inflater.inflate(R.layout.fragment_performance, container, false);
        pullwebView = (PullToRefreshWebView) performanceView.findViewById(R.id.webview_performance);
        pullwebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyWebView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MyWebView> refreshView) {

                String reurl = null;
                try {
                    // Each pull rebuilds the URL rather than calling reload, so the request uses
                    // whatever reMakeTokenUrl yields now. A failure is only printed, and the view
                    // keeps its current page.
                    reurl = wvClient.reMakeTokenUrl(GlobalConstant.DOMAIN + "/performance.do");
                    mwebView.loadUrl(reurl);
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

        String url = null;

        try {
            url = wvClient.reMakeTokenUrl(GlobalConstant.DOMAIN + "/performance.do");

            // The bridge is registered before loadUrl so scripts on the first page already see
            // "Android". If reMakeTokenUrl throws, neither the bridge nor the page is set up.
            mwebView.addJavascriptInterface(new WebAppInterface(pullwebView, app), "Android");
            mwebView.loadUrl(url);
            wvClient.setLastUpdateTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return performanceView;
    }
}
