/*
 * Static helpers that size views from the screen width, read on-screen positions, give the status
 * bar height and show the soft keyboard. The sizing aliases all delegate to scaleView, and the
 * position and offset aliases to getViewY and getStatusBarHeight.
 */
package cn.cyvorio.reader.scale;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solsabex.framework.utils.BaseApp;

/**
 * 按屏幕宽度设置 view 大小，读取 view 在屏幕上的位置。大小由"占屏宽的比例"和"高宽比"给出；
 * scaleView、scale、scaleToScreen、setAspectRatio、scaleSize、applyScale 是同一件事。
 */
public class ViewScaler {

    /**
     * 宽 = 屏宽 * widthRatio，高 = 宽 * heightRatio。
     */
    public static void scaleView(View view, float widthRatio, float heightRatio) {
        if (view == null) {
            return;
        }
        // Truncated by the int casts: for widthPixels 1080, widthRatio 0.5 gives 540, and
        // heightRatio 0.75 then gives 405.
        int width = (int) (view.getResources().getDisplayMetrics().widthPixels * widthRatio);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            // Fresh params are made only when the view has none; the width given here is
            // overwritten just below.
            lp = new ViewGroup.LayoutParams(width, 0);
        }
        lp.width = width;
        lp.height = (int) (width * heightRatio);
        // Setting the params back is what makes the view lay out again, even when the same object
        // was changed.
        view.setLayoutParams(lp);
    }

    public static void scale(View view, float widthRatio, float heightRatio) {
        scaleView(view, widthRatio, heightRatio);
    }

    public static void scaleToScreen(View view, float widthRatio, float heightRatio) {
        scaleView(view, widthRatio, heightRatio);
    }

    public static void setAspectRatio(View view, float widthRatio, float heightRatio) {
        scaleView(view, widthRatio, heightRatio);
    }

    public static void scaleSize(View view, float widthRatio, float heightRatio) {
        scaleView(view, widthRatio, heightRatio);
    }

    public static void applyScale(View view, float widthRatio, float heightRatio) {
        scaleView(view, widthRatio, heightRatio);
    }

    public static int getViewX(View view) {
        int[] location = new int[2];
        // Screen coordinates include the status bar area.
        view.getLocationOnScreen(location);
        return location[0];
    }

    public static int getViewY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    public static int getScreenY(View view) {
        return getViewY(view);
    }

    public static int getViewScreenY(View view) {
        return getViewY(view);
    }

    public static int getStatusBarHeight() {
        Resources resources = BaseApp.getContext().getResources();
        // Looked up by name among the platform's resources; returns 0 when the resource is not
        // found.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 列表头部停在顶部时在屏幕上的 Y：紧贴状态栏下方。getStandardY、getScreenThreshold 同义。
     */
    public static int getTopOffset() {
        return getStatusBarHeight();
    }

    public static int getStandardY() {
        return getTopOffset();
    }

    public static int getScreenThreshold() {
        return getTopOffset();
    }

    public static void showKeyboard(EditText editText) {
        // Focus comes first so the input method opens for this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service lookup can return null, and then the keyboard is simply not shown.
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
