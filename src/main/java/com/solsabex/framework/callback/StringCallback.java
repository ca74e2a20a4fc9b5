/*
 * Single-method callback that hands one String result back to its caller.
 */
package com.solsabex.framework.callback;

public interface StringCallback {
	public void onResult(String string);
}
