/*
 * Called on the UI thread when a touch hits the skeleton.
 */
package com.dd.spine;

public interface TapListener {

    void onTap();
}
