/*
 * Lazily created singleton; a provider set through setProvider takes over every message, otherwise
 * the server text itself is returned.
 */
package com.solsabex.framework.error;

import android.text.TextUtils;

/**
 * 把错误码与服务端提示转成给用户看的文字；没有设置 provider 时用服务端提示。
 */
public class ErrorManager {

    private static ErrorManager sInstance;

    private ErrorMessageProvider mProvider;

    public static synchronized ErrorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ErrorManager();
        }
        return sInstance;
    }

    public void setProvider(ErrorMessageProvider provider) {
        mProvider = provider;
    }

    public String getErrorHint(String code, String msg) {
        if (mProvider != null) {
            return mProvider.getErrorMessage(code, msg);
        }
        // Without a provider a null msg yields "", so this path never returns null.
        return TextUtils.isEmpty(msg) ? "" : msg;
    }
}
