/*
 * Shows the about screen: it labels the header, wires the back, website, phone and update rows to
 * onClick, shows the installed version name and asks the server for the newest version. The server
 * reply decides whether the update row is shown, by comparing a digits-only form of the remote
 * version with the installed version code. The phone row goes through the permission flow first:
 * onClick requests CALL_PHONE with code 2, and permissionSuccess answers that code with a dialog
 * whose confirm button places the call.
 */
package com.syvaren.activity.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends MPermissionsActivity {
	private String versionName="";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		((TextView) this.findViewById(R.id.head_title)).setText("关于");

		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_about_web).setOnClickListener(this);
		findViewById(R.id.id_about_tel).setOnClickListener(this);
		findViewById(R.id.id_about_update).setOnClickListener(this);
		// The name is shown as read; only the version code, not this name, takes part in the
		// update check below.
		versionName= AppUtil.getAppVersionName();
		((TextView)findViewById(R.id.id_about_version)).setText("版本号:"+versionName);
		// Runs after the click listeners are set, and its callback looks up id_about_update, so
		// the view must already be inflated by the time the reply arrives.
		queryVersionTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.id_about_web:
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example"));
		    	startActivity(it);
				break;
			case R.id.id_about_tel:
				// Request code 2 has to match the case handled in permissionSuccess, or the call
				// dialog never appears.
				requestPermission(new String[]{Manifest.permission.CALL_PHONE},2);
				break;
			case R.id.id_about_update:
				Intent updateIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://m.vendor.example/download.htm"));
				startActivity(updateIntent);
				break;
			case R.id.navBack:
				finish();
				break;
			default:
				break;
		}
	}
	/** 查询系统版本 **/
	private void queryVersionTask() {
		String token=AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this,token, BeauticianCommand.GET_VERSION_INFO,new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				try {
					JSONObject jsonoj = new JSONObject(result);
					// getString throws JSONException when the key is missing; the catch below logs
					// it and the update row keeps its layout visibility.
					String version=jsonoj.getString("version");
					if(!StringUtil.isBlank(version)){
						// Dots are stripped and the rest read as one integer, e.g. "1.2.3" becomes
						// 123 and is compared with the installed version code; a value with
						// non-digit characters makes Integer.valueOf throw NumberFormatException,
						// which the JSONException catch does not handle.
						int v=Integer.valueOf(version.replace(".",""));
						if(v>AppUtil.getAppVersionCode()){
							findViewById(R.id.id_about_update).setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed request does nothing, so the update row stays as the layout defines it.
			@Override
			public void doFail(String request) {

			}
		});

	}
	@SuppressLint("MissingPermission")
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		switch (requestCode){
			case 2:
				 // The dialog message and the dialed number are the same fixed string.
				 final String number="0000-12345678";
				 AlertDialog dialog=new AlertDialog.Builder(this)
						.setMessage(number)
						.setPositiveButton("通话", new DialogInterface.OnClickListener() {
							@Override
							@SuppressLint("MissingPermission")
							public void onClick(DialogInterface dialogInterface, int i) {
								if ((number!=null)&&(!number.contains("*")||!number.contains("x"))) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
									// The call is started from the dialog listener with this flag
									// set on the intent.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}else {
									AppToast.show("客户的手机号码有误,无法拨打");
								}
							}
						})
						.setNegativeButton("取消", null)
						.create();
				 dialog.show();
				break;
		}
	}
}
