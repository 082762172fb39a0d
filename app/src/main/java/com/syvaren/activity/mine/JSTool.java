/*
 * Holds a Rhino Context entered in interpreted mode (optimization level -1) with standard objects;
 * runJavaScript evaluates a script against that scope and then exits the Context.
 */
package com.syvaren.activity.mine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class JSTool {

	private Context cx;

	private Scriptable scope;

	public JSTool() {
		this.cx = Context.enter();
		this.cx.setOptimizationLevel(-1);
		this.scope = cx.initStandardObjects();
	}

	public Context getCx() {
		return cx;
	}

	public Scriptable getScope() {
		return scope;
	}

	public Object runJavaScript(String jsContent) {
		Object result = cx.evaluateString(scope, jsContent, "test", 1, null);
		// Exits the Context the constructor entered, after the result has been taken.
		Context.exit();
		return result;
	}
}
