/*
 * Opens the URL from the "passurl" intent extra in a full-screen WebView. It enables JavaScript,
 * disables the cache and sets the custom user agent, and shows each page's title in tv_title. The
 * close button sends the user to MainActivity with the action from R.string.action_popwebview. The
 * back key walks the page history, while goNextPage and frushgoNextButton move through that
 * history and swap the arrow icons.
 */
package com.syvaren;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.webviewclient.SPDefalutWebViewClient;
import com.syvaren.webviewclient.WebAppInterface;

@SuppressLint("SetJavaScriptEnabled")
public class PopWebViewActivity extends BaseActivity {
	public static final int GOPAGE_LEFT=0;
	public static final int GOPAGE_RIGHT=1;
	protected WebView mwebView;
	protected SPDefalutWebViewClient wvClient;
	protected int fromTabSection=0;
	protected ImageButton btn_close;
	protected ImageButton btn_refrush;
	protected ImageButton btn_goback ;
	protected ImageButton btn_gopre;
	protected TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView; Android throws if a window feature is requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SPApplication app = (SPApplication) getApplication();
		setContentView(R.layout.activity_popwebview);
		//获取参数
		String url = getIntent().getStringExtra("passurl");

		tv_title  = (TextView) findViewById(R.id.webtitle);

		btn_close = (ImageButton) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWebview();
			}
		});


		mwebView  = (WebView) findViewById(R.id.popwebview);
		WebChromeClient wvcc = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				tv_title.setText(title);

			}
		};
		mwebView.setWebChromeClient(wvcc);


		// This screen has no pull-to-refresh view, so the client and the WebAppInterface below
		// receive null in its place.
		wvClient = new SPDefalutWebViewClient(this,null);
		mwebView.getSettings().setJavaScriptEnabled(true);
		mwebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mwebView.getSettings().setUserAgentString("User-Agent:MG_Android");
		mwebView.setWebViewClient(wvClient);


		mwebView.addJavascriptInterface(new WebAppInterface(null, app), "Android");
		mwebView.loadUrl(url);
	}


	/***
	 * 关闭页面返回到原页面
	 */
	public void closeWebview(){
		Intent startMain = new Intent(this,MainActivity.class);
		startMain.setAction(this.getString(R.string.action_popwebview));
		this.startActivity(startMain);
	}
	/***
	 * 刷新页面
	 */
	public void refrushPage(){
		if(mwebView !=null ){
			mwebView.reload();
		}
	}

	/**
	 * GOPAGE_LEFT goes back and GOPAGE_RIGHT goes forward. Any other value moves nowhere but still
	 * refreshes the arrow icons.
	 */
	public void goNextPage(int type){
		if(type==PopWebViewActivity.GOPAGE_LEFT){

			mwebView.goBack();

		}else if (type==PopWebViewActivity.GOPAGE_RIGHT){

			mwebView.goForward();

		}
		frushgoNextButton();
	}
	/***
	 * 刷新前进后退按钮的状态
	 *
	 */
	public void frushgoNextButton(){

		// Each arrow gets its normal drawable when history allows that direction, and its "_no"
		// drawable otherwise.
		if(mwebView.canGoBack()){
			btn_goback.setImageResource(R.drawable.btn_arrow_left);
		}else{
			btn_goback.setImageResource(R.drawable.btn_arrow_left_no);
		}

		if(mwebView.canGoForward()){
			btn_gopre.setImageResource(R.drawable.btn_arrow_right);
		}else{
			btn_gopre.setImageResource(R.drawable.btn_arrow_right_no);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history is consumed here and steps back one page. Other keys, and back on
		// the first page, fall through to the default handling, which for back leaves the
		// activity.
		boolean consume = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mwebView.canGoBack())) {
			mwebView.goBack();
		}else{
			consume = super.onKeyDown(keyCode, event);
		}

		return consume;
	}

}
