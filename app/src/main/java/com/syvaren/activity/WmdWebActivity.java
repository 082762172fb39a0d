/*
 * Wraps a WebView whose loads, progress and title are fed back into the header. The view client
 * keeps navigation inside, the chrome client drives the progress bar and the header title, and the
 * back key pops page history. The WeChat API object exists only when sharing was asked for.
 * sendToWx reads the view's current address and title at press time, so it shares whatever page is
 * open after any navigation.
 */
package com.syvaren.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shows the web page of the "url" extra inside the app, titled with the page's own title. With
 * "isShare" "Yes" the header offers sharing the current page to WeChat; "No" hides it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WmdWebActivity extends BaseActivity {

	private WebView mwebView;
	private ProgressBar mProgressBar;
	private TextView titleText;
	private IWXAPI api;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_news_webview;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		titleText = (TextView) findViewById(R.id.head_title);
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView share = (TextView) findViewById(R.id.head_more);
		// Only the exact string Yes enables sharing; a missing extra hides the button just as No
		// does.
		if ("Yes".equals(getIntent().getStringExtra("isShare"))) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			api.registerApp("YOUR_WX_APP_ID");
			Drawable image = getResources().getDrawable(R.drawable.staff_info_share2);
			image.setBounds(0, 0, image.getMinimumWidth(), image.getMinimumHeight());
			// setCompoundDrawables draws with the bounds set just above; without them the icon
			// would have no size.
			share.setCompoundDrawables(image, null, null, null);
			// The text is cleared so that the header item shows only the icon.
			share.setText("");
			share.setOnClickListener(this);
		} else {
			share.setVisibility(View.GONE);
		}

		mProgressBar = (ProgressBar) findViewById(R.id.id_news_web_progress);
		mwebView = (WebView) findViewById(R.id.popwebview);
		mwebView.getSettings().setJavaScriptEnabled(true);
		mwebView.getSettings().setDomStorageEnabled(true);
		// Links open in this view rather than in a browser.
		mwebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mwebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value, including the low values at the start
				// of a new navigation, shows it again with that progress.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleText.setText(title);
			}
		});
		mwebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.head_more:
				// api is created only in the sharing branch of init, and this click listener is
				// attached only there, so api is set whenever this case runs.
				if (!api.isWXAppInstalled()) {
					AppToast.show("未安装微信");
				} else {
					sendToWx();
				}
				break;
		}
	}

	private void sendToWx() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mwebView.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mwebView.getTitle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp makes each request's transaction id distinct; for example, a time of 123
		// ms gives webpage123.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// WXSceneSession sends the page to a chat rather than to Moments.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and closes the screen only on the first page.
		if (keyCode == KeyEvent.KEYCODE_BACK && mwebView.canGoBack()) {
			mwebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
