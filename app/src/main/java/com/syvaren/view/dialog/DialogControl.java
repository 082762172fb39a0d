/*
 * Contract to show a wait dialog, optionally with a message, and hide it.
 */
package com.syvaren.view.dialog;

public interface DialogControl {

	public WaitDialog showWaitDialog();
	
	public WaitDialog showWaitDialog(int resid);
	
	public WaitDialog showWaitDialog(String text);
	
	public void hideWaitDialog();
}
