/*
 * Shows a toast with the given text; showToast uses the short duration.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void showToast(Context context, String msg){
		showShortToast(context, msg);
	}
	public static void showShortToast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	public static void showLongToast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
