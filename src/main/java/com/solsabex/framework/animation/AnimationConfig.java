/*
 * Holds global mutable animation defaults: an enabled flag and a fallback frame delay.
 */
package com.solsabex.framework.animation;

public class AnimationConfig {

    public static boolean enabled = true;
    public static int defaultFrameDelay = 50;
}
