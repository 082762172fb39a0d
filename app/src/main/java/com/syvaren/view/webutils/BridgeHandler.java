/*
 * Handler taking a string payload and replying through a CallBackFunction.
 */
package com.syvaren.view.webutils;

public interface BridgeHandler {
	
	void handler(String data, CallBackFunction function);
	
}
