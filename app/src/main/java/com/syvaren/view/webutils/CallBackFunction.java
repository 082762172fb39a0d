/*
 * Single-method callback that receives a string reply.
 */
package com.syvaren.view.webutils;

public interface CallBackFunction {
	
	void onCallBack(String data);
	
}
