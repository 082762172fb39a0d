/*
 * Subclasses pick an endpoint through the constructor and call one of the init overloads, which
 * build the form body, post it and fill the result fields. Each call overwrites the answer of the
 * previous one.
 */
package com.syvaren.reader.base;

import com.syvaren.apputil.http.HttpTool;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.GlobalConstant;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A synchronous server request, made by the reader's constructor off the UI thread (ReaderTast).
 * Commands go as a form POST to DOMAIN + "deal.do" with token, command, datamap (the params as a
 * JSON object), apptype and appversion; the answer {flag, message, sysdate, result} is kept whole
 * in reqResult, with result in result, flag in getErrorCode() and message in getErrorMsg().
 */
public abstract class ReaderBase {

	private String endpoint;

	/** 服务端返回的全部内容 */
	protected String reqResult;

	/** 服务端返回的 result */
	protected String result;

	private boolean errorCode;

	private String errorMsg;

	public ReaderBase() {
		this("deal.do");
	}

	/**
	 * @param endpoint	DOMAIN 之后的地址，如 "getVersionInfo.do"
	 */
	public ReaderBase(String endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * Sends the command with an empty datamap, which becomes the JSON text {}.
	 */
	protected void init(int command) throws Exception {
		init(command, new HashMap<String, String>());
	}

	protected void init(int command, Map<String, String> params) throws Exception {
		StringBuilder data = new StringBuilder();
		// append drops null values, so without a token the token field is left out rather than
		// sent empty.
		append(data, "token", AppContext.getContext().getToken());
		append(data, "command", String.valueOf(command));
		// The whole params map becomes one JSON object, which is then URL-encoded as the value of
		// a single form field.
		append(data, "datamap", new JSONObject(params).toString());
		append(data, "apptype", "0");
		append(data, "appversion", GlobalConstant.VERSION);
		init(data.toString());
	}

	/**
	 * Posts the form-encoded query to the endpoint and reads the answer.
	 */
	protected void init(String query) throws Exception {
		// Blocks until the answer arrives, so it must not run on the UI thread. A reply that is
		// not a JSON object throws after reqResult is already replaced, leaving the other fields
		// from the earlier call.
		reqResult = HttpTool.getString(GlobalConstant.DOMAIN + endpoint, query);
		JSONObject json = new JSONObject(reqResult);
		// optBoolean yields false when flag is missing or not a boolean, so such answers read as
		// failure; optString gives an empty string for a missing message or result.
		errorCode = json.optBoolean("flag");
		errorMsg = json.optString("message");
		result = json.optString("result");
	}

	private static void append(StringBuilder data, String key, String value) throws Exception {
		if (value == null) {
			return;
		}
		// A separator goes only before the second and later pairs, for example token=a&command=3.
		if (data.length() > 0) {
			data.append('&');
		}
		data.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	/**
	 * true when the server reports success
	 */
	public boolean getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
