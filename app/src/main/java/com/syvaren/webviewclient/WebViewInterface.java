/*
 * Callback contract with one hook for showing an error view.
 */
package com.syvaren.webviewclient;

public interface WebViewInterface {
	void openErrorView();
}
