/*
 * Sends string data, optionally with a callback for the reply.
 */
package com.syvaren.view.webutils;

public interface WebViewJavascriptBridge {
	
	void send(String data);

	void send(String data, CallBackFunction responseCallback);

}
