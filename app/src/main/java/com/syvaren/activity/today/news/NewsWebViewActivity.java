/*
 * Shows one news article in a WebView and lets the user share its link through the WeChat SDK.
 * onCreate reads the NewsInfoVO extra, registers with WeChat, wires the title bar, then configures
 * the WebView and loads the article URL built from vo.url and vo.acid. The same URL is what
 * sendToWx shares, and the share button checks that WeChat is installed before calling it. A
 * progress bar follows loading and is hidden at 100 percent. The back key steps back through the
 * page history before it leaves the activity.
 */
package com.syvaren.activity.today.news;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.vo.today.news.NewsInfoVO;
import com.syvaren.webviewclient.SPDefalutWebViewClient;
import com.syvaren.webviewclient.WebAppInterface;

@SuppressLint("SetJavaScriptEnabled")
public class NewsWebViewActivity extends BaseActivity {

	public static final int		GOPAGE_LEFT = 0;
	public static final int		GOPAGE_RIGHT = 1;
	protected WebView			mwebView;
	protected TextView			tv_title;
	protected ImageView			btn_close;
	protected ImageButton		btn_refrush,btn_goback,btn_gopre;
	protected int				fromTabSection = 0;
	protected SPDefalutWebViewClient 	wvClient;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Android requires window features to be requested before any content view is set, so this
		// call must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
		SPApplication app = (SPApplication) getApplication();
		setContentView(R.layout.activity_news_webview);
		
		// Read before the WebView and the share handler are set up, since both build their URL
		// from it.
		vo = (NewsInfoVO) getIntent().getSerializableExtra("vo");
		
		// The api field is created here and used by the share button, so registration has to
		// happen before that button can be clicked.
		regToWx();
		
		// 标题栏控件
		tv_title = (TextView) findViewById(R.id.head_title);
		btn_close = (ImageView) findViewById(R.id.navBack);
		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeWebview();
			}
		});
		
		TextView filter = (TextView) findViewById(R.id.head_more);
		filter.setVisibility(View.VISIBLE);
		Drawable image = getResources().getDrawable(R.drawable.staff_info_share2);
		// setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
		// minimum size first.
		image.setBounds(0,0,image.getMinimumWidth(),image.getMinimumHeight());
		filter.setCompoundDrawables(image,null,null,null);
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!api.isWXAppInstalled()){
					AppToast.show("未安装微信");
				}else{
					sendToWx();
				}
			}
		});
		
		mProgressBar = (ProgressBar)findViewById(R.id.id_news_web_progress);
		mwebView = (WebView) findViewById(R.id.popwebview);
		wvClient = new SPDefalutWebViewClient(this, null);
		mwebView.getSettings().setJavaScriptEnabled(true);
 		// LOAD_NO_CACHE makes every load, including reload, fetch the article from the network.
 		mwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// This replaces the whole default user-agent string with the literal given, not just a
		// suffix.
		mwebView.getSettings().setUserAgentString("User-Agent:MG_Android");

		mwebView.setWebViewClient(wvClient);
		// Exposes a WebAppInterface to the page's scripts under the name "Android"; this needs
		// JavaScript enabled, as set above.
		mwebView.addJavascriptInterface(new WebAppInterface(null, app), "Android");
		mwebView.loadUrl(vo.url+"?articleid="+vo.acid);
		mwebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden and not updated; at any lower value only its progress
				// is set.
				if(newProgress==100){
					mProgressBar.setVisibility(View.GONE);
				}else{
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
			
		});

	}

	private NewsInfoVO vo;
	public void closeWebview()
	{
		finish();
	}
	
	public void refrushPage()
	{
		
		if (mwebView != null){
			mwebView.reload();
		}
	}
	
	/**
	 * GOPAGE_LEFT moves back and GOPAGE_RIGHT moves forward in the WebView history; any other
	 * value moves nowhere but still refreshes the arrow icons.
	 */
	public void goNextPage(int direction)
	{
		
		if (direction == GOPAGE_LEFT){
			mwebView.goBack();
		}
		else if (direction == GOPAGE_RIGHT){
			mwebView.goForward();
		}
		frushgoNextButton();
	}
	
	public void frushgoNextButton()
	{
		
		// Each arrow shows its active or its "_no" drawable, depending on whether the WebView can
		// move that way.
		if (mwebView.canGoBack()){
			btn_goback.setImageResource(R.drawable.btn_arrow_left);
		}else{
			btn_goback.setImageResource(R.drawable.btn_arrow_left_no);
		}
		if (mwebView.canGoForward()){
			btn_gopre.setImageResource(R.drawable.btn_arrow_right);
		}else{
			btn_gopre.setImageResource(R.drawable.btn_arrow_right_no);
		}

	}
	

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) // 捕捉返回键
	{
		boolean rc = true;
		// Back moves within the WebView history while there is one and returns true to consume the
		// key; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mwebView.canGoBack()){ 
			mwebView.goBack(); // goBack()表示返回WebView的上一页面
			
		} else {
			rc = super.onKeyDown(keyCode, event);
		}
		return rc;
	}
	
	private IWXAPI api;
	
	//微信分享
	private void regToWx() {  
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true); 
		api.registerApp("YOUR_WX_APP_ID");  
	}  
	
	private void sendToWx(){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = vo.url+"?articleid="+vo.acid;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = vo.title;
		msg.description = vo.author;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = 0;
		api.sendReq(req); 
	}
	
	private String buildTransaction(final String type) {  
		  // Produces a transaction id of the type followed by the current milliseconds, or the
		  // milliseconds alone when type is null.
		  return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  
}
