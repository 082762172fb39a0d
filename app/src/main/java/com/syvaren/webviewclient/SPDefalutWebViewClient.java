/*
 * Decides where links clicked in a WebView go and reacts to page load results. Same-host http(s)
 * links get appsn and utoken query values built from the SPApplication's account data. They then
 * load in place, or in MainActivity's pop-up web view when they carry ispop=true. Other http(s)
 * links go to an external viewer once a page is shown. Finished loads end the pull-to-refresh and
 * stamp its label with the current time, and load errors show a bundled error page.
 */
package com.syvaren.webviewclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvaren.MainActivity;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppHelper;
import com.syvaren.overridecomponent.PullToRefreshWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Catch The URL...
 *
 */

@SuppressLint("NewApi")
public class SPDefalutWebViewClient extends WebViewClient{

	Context context;
	PullToRefreshWebView pullView;
	
	public SPDefalutWebViewClient(Context c,PullToRefreshWebView pv) {
		this.context=c;
		this.pullView=pv;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {

		if(pullView!=null){
            
            // Call onRefreshComplete when the list has been refreshed.
			pullView.onPullDownRefreshComplete();
			setLastUpdateTime();
		}
		
		super.onPageFinished(view, url);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i("WebViewClient preload url:", "加载前URL为："+url);
		// A null url also enters here and comes back as "", so the later contains call never sees
		// null; if building the token throws, the url loads unchanged.
		if (url == null || isSameHost(url, view.getUrl())) {
			try {
				url = reMakeTokenUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view.getUrl() != null && url.toLowerCase().matches("https?://.*")) {
			// A page of another host opens outside the app, away from the "Android" bridge and
			// the token it hands out.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		// Links that reach this point load without a token unless they passed the same-host check.
		if(context instanceof MainActivity){
			if(url.contains("ispop=true"))
				((MainActivity) context).openPopWebview(url);
			else
				view.loadUrl(url);	
		}else{
			view.loadUrl(url);
		}
		
		return true;
	}
	
	private static boolean isSameHost(String url, String pageUrl) {
		if (url == null || pageUrl == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri page = Uri.parse(pageUrl);
		String scheme = target.getScheme();
		String host = target.getHost();
		return host != null
				&& host.equalsIgnoreCase(page.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}
	
	@Override  
    public void onReceivedError(WebView view, int errorCode,  
            String description, String failingUrl) {
        //Handle error  
		view.stopLoading();
		// Stopping and clearing first keeps the failed page's partial content from showing under
		// the error page.
		view.clearView();
        view.loadUrl("file:///android_asset/error.htm");  
    }
	
	/**
	 * 重新组装URL
	 * @throws Exception 
	 * */
	public String reMakeTokenUrl(String url) throws Exception{
		//Get the Environment...
		if(url==null){
			url = "";
			return url;
		}
		
		StringBuffer suffixSb = new StringBuffer(url);
		// The context must be an Activity whose application is an SPApplication, or these casts
		// throw.
		Activity act = (Activity) context;
		SPApplication app = (SPApplication) act.getApplication();
		String token="";
		token = AppHelper.makeUToken(app.getAppKey(),app.getLoginName(),app.getPassword());
		if(!url.contains("?")){
			suffixSb.append("?appsn="+app.getAppSerialNumber()+"&");
			suffixSb.append("utoken="+token);	
			url = suffixSb.toString();
		}else{
			String[] url_sp = AppHelper.split(url, "?");
			if(url_sp.length==2){
				StringBuffer urlBuffer = new StringBuffer(url_sp[0]);
				urlBuffer.append("?appsn="+app.getAppSerialNumber()+"&");
				urlBuffer.append("utoken="+token+"&");
				urlBuffer.append(url_sp[1]);
				url = urlBuffer.toString();
			}
		}
		
		return url;
	}
	
	/**
	 * 重新组装HEAD
	 * @throws Exception 
	 * */
	public Map<String, String> makeTokenHead() throws Exception{
		// Carries the same appsn and utoken values as reMakeTokenUrl, as request headers rather
		// than query parameters.
		Map<String, String> header = new HashMap<String, String>();
		
		Activity act = (Activity) context;
		SPApplication app = (SPApplication) act.getApplication();
		
		header.put("appsn", app.getAppSerialNumber());

		String token="";
		token = AppHelper.makeUToken(app.getAppKey(),app.getLoginName(),app.getPassword());
		header.put("utoken", token);
		
		return header;
	}
	
	/**
	 * 设置刷新组件最新时间
	 * */
	public void setLastUpdateTime(){
		if(pullView!=null){
			String text = AppHelper.formatDateTime(System.currentTimeMillis());
			pullView.setLastUpdatedLabel(text);
		}
	}
	
}
