/*
 * Receives the GL view from SpineFragment.onCreate once it exists.
 */
package com.dd.spine;

import android.view.View;

public interface ViewCallback {
    void onView(View view);
}
