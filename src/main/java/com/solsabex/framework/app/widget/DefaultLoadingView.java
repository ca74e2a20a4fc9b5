/*
 * Concrete LoadingView whose showLoading override ignores the tip and does nothing.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;

public class DefaultLoadingView extends LoadingView {

    public DefaultLoadingView(Context context) {
        super(context);
    }

    @Override
    public void showLoading(String tip) {

    }
}
