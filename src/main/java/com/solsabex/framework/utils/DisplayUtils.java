/*
 * Reads screen size and pixel density from the Android window system, converts between dp and px,
 * and hides the soft keyboard. Every method is a standalone static helper with no shared state.
 */
package com.solsabex.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class DisplayUtils {

	/**
	 * Returns 0 when activity is null; otherwise the pixel width of the activity's default
	 * display.
	 */
	public static int getScreenWidth(Activity activity) {
		if (activity == null) {
			return 0;
		}
		DisplayMetrics dm = new DisplayMetrics();
		@SuppressWarnings("deprecation")
		WindowManager windowManager = activity.getWindowManager();
		// getMetrics fills the DisplayMetrics object passed in, so dm must be created first.
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		if (activity == null) {
			return 0;
		}
		DisplayMetrics dm = new DisplayMetrics();
		@SuppressWarnings("deprecation")
		WindowManager windowManager = activity.getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

    /**
     * 根据手机的分辨率从 dp
     * 的单位 转成为px(像素)
     */
    public static int dpToPx(Context context,float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input, e.g.
        // 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Converts dp to px using the display metrics of the application context.
     */
    public static int dpToPxByAppContext(float dp) {
        // Uses the application-wide context from BaseApp, so no caller context is needed.
        Context mContext = BaseApp.getContext();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        float scale = metrics.density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为dp
     */
    public static int pxToDp(Context context,float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse, e.g. 100 px at density 3.0 gives 33.3 + 0.5, cast to 33.
        return (int) (pxValue / scale + 0.5f);
    }
	

	 /**
	 * 隐藏软键盘
	 */
	public static void hideSoftInput(Activity activity) {
		if (activity != null) {
			InputMethodManager mInputMethodManager =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The window token comes from the focused view, so nothing is hidden when no view has
			// focus.
			if(null != activity.getCurrentFocus()){
				mInputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
        }
	}

}
