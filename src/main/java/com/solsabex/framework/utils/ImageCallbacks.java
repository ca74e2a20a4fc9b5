/*
 * Groups the nineoldandroids animator lifecycle listener and per-frame update listener into one
 * callback type.
 */
package com.solsabex.framework.utils;

public class ImageCallbacks {
    public static interface Callback extends com.nineoldandroids.animation.Animator.AnimatorListener,
            com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener {
    }
}
