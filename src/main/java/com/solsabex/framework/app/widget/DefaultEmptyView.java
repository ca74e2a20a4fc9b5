/*
 * Concrete EmptyView whose showDefault and showEmpty overrides do nothing, so neither call changes
 * what the view shows.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;

public class DefaultEmptyView extends EmptyView {

    public DefaultEmptyView(Context context) {
        super(context);
    }

    @Override
    public void showDefault() {

    }

    @Override
    public void showEmpty(String tip1, String tip2) {

    }
}
