/*
 * Short toast using the application context from BaseApp.
 */
package cn.cyvorio.reader.scale;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;

/**
 * 不需要 Context 的短提示。
 */
public class ToastHelper {

    public static void show(String msg) {
        ToastUtils.showShortToast(BaseApp.getContext(), msg);
    }
}
