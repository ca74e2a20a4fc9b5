/*
 * Gets the GL view on the main thread after create runs.
 */
package com.dd.spine;

import android.view.View;

public interface ViewReadyListener {
    void onViewReady(View view);
}
