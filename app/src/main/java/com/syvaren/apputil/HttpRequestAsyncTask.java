/*
 * Sends one form-encoded POST to the shop service endpoint off the main thread and hands the
 * response text back to the caller. execute must get exactly two strings, a command and a datamap,
 * which become the form fields of those names; any other count skips the request and yields null.
 * Unless hiddenDialog is set first, onPreExecute opens a spinner dialog that later steps retitle
 * through publishProgress and then close. onPostExecute passes the result, null on any failure,
 * with taskTag to the callback's didFinishHttpRequest.
 */
package com.syvaren.apputil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syvaren.R;
import com.syvaren.constant.GlobalConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestAsyncTask extends AsyncTask<String, String, String> {
	/**
	 * Caller-chosen id returned in didFinishHttpRequest, so one callback can tell several tasks
	 * apart; it stays 0 unless setTaskTag is called.
	 */
	private int taskTag;
	private HttpRequestAct baseAct;
	private ProgressDialog pdialog;
	private boolean hiddenDialog=false;
	/**
	 * Optional dialog titles: index 0 is used as the loading title only when the array has two
	 * entries, index 1 as the finish title only when it has three.
	 */
	private String []showMsgs=null;
	/**
	 * A null callback is ignored, so baseAct stays null.
	 */
	public HttpRequestAsyncTask(HttpRequestAct baseAct){
		if(baseAct!=null){
			this.baseAct=baseAct;
		}
	}
	public HttpRequestAsyncTask(HttpRequestAct baseAct,String []showMsgs){
		if(baseAct!=null){
			this.baseAct=baseAct;
			this.showMsgs=showMsgs;
		}
	}
	public boolean isHiddenDialog() {
		return hiddenDialog;
	}
	/**
	 * Must be called before execute, because onPreExecute reads the flag to decide whether to
	 * build the dialog at all.
	 */
	public void setHiddenDialog(boolean hiddenDialog) {
		this.hiddenDialog = hiddenDialog;
	}

	@Override
	protected String doInBackground(String... params) {
		String returnStr=null;
		if(params.length==2){
			String command=params[0];
			String datamap=params[1];
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(GlobalConstant.DOMAIN+ "/shoppassService.do");
				List<NameValuePair> param=new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("command", command));
				param.add(new BasicNameValuePair("datamap", datamap));
				UrlEncodedFormEntity urlen=new UrlEncodedFormEntity(param);
				httppost.setEntity(urlen);
				// Runs synchronously on the worker thread; network and encoding failures land in
				// the catch below.
				HttpResponse responsePOST=httpclient.execute(httppost);
				String result=parseResponseData(responsePOST);
				if(result==null)
					return null;
				returnStr=result;
			}catch(Exception e){
				e.printStackTrace();
				this.publishProgress("Error："+"Connect error！"+e.getMessage());
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if(!this.hiddenDialog)
					pdialog.dismiss();
			}
		}
		return returnStr;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is built only when it is not hidden and the callback is an Activity, since it
		// needs an Activity as its context.
		if(!this.hiddenDialog&&baseAct instanceof Activity){
			pdialog=new ProgressDialog((Activity)baseAct,0);
			pdialog.setCancelable(false);
			pdialog.setMax(100);
			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if(showMsgs!=null&&showMsgs.length==2){
				pdialog.setTitle(showMsgs[0]);
			}else
				pdialog.setTitle("Loading....");
			pdialog.show();
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onProgressUpdate(String ... values) {
		super.onProgressUpdate(values);
		if(!this.hiddenDialog){
			// Null or empty progress messages are skipped and the current title stays.
			if(values[0]==null||values[0].equals(""))
				return;
			else
				pdialog.setTitle(values[0]);
		}	
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(!this.hiddenDialog){
			// With a three-entry showMsgs, index 1 is the finish title; otherwise the fixed
			// "success..." text is shown briefly before dismissal.
			if(showMsgs!=null&&showMsgs.length==3)
				pdialog.setTitle(showMsgs[1]);
			else
				pdialog.setTitle("success...");
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			pdialog.dismiss();
		}
		baseAct.didFinishHttpRequest(this.taskTag,result);
	}
	private String parseResponseData(HttpResponse responsePOST)
			throws IllegalStateException, IOException {
		// Lines are joined without separators, so a body of "a", newline, "b" becomes "ab".
		if(responsePOST!=null){
			HttpEntity resEntity=responsePOST.getEntity();				
			BufferedReader reader=new BufferedReader(new InputStreamReader(resEntity.getContent()));
			StringBuffer sb=new StringBuffer("");
			String result="";
			while((result=reader.readLine())!=null){
				sb.append(result);
			}
			reader.close();
			result=sb.toString();
			return result;
		}
		else{
			// With no response the dialog shows a no-response message, from resources when an
			// Activity is available, and null is returned.
			if(baseAct instanceof Activity)
				this.publishProgress(((Activity)baseAct).getResources().getString(R.string.error_noresponse));
			else
				this.publishProgress("服务器没有响应！");
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if(!this.hiddenDialog)
				pdialog.dismiss();
			return null;
		}
	}
	public int getTaskTag() {
		return taskTag;
	}
	public void setTaskTag(int taskTag) {
		this.taskTag = taskTag;
	}
}
