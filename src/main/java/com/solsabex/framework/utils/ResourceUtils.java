/*
 * Looks up resource ids by name: layouts and view ids in the app's own package, and dimensions in
 * the platform's android package, converted to pixels.
 */
package com.solsabex.framework.utils;

import android.content.Context;

public class ResourceUtils {
	public static int getLayoutId(Context context, String layoutName) {
		return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
	}

	public static int getViewId(Context context, String viewName) {
		return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
	}

	public static int getSystemDimenPixelSize(Context context, String name) {
		int pixelSize = 0;
		int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
		// getIdentifier returns 0 for an unknown name, so a missing dimension yields 0 pixels.
		if (resourceId > 0) {
			pixelSize = context.getResources().getDimensionPixelSize(resourceId);
		}
		return pixelSize;
	}

}
