/*
 * Builds enter and exit animators for a popup panel. STYLE_DROP slides the panel vertically by the
 * screen height, and any other style fades its alpha.
 */
package com.solsabex.framework.app.transition;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 弹窗内容面板的进出场动画
 */
public class TransitionHelper {

    /**
     * 动画样式
     */
    public enum AnimStyle {
        /** 缩放淡入 */
        STYLE_DEFAULT,
        /** 从上方落下 */
        STYLE_DROP
    }

    /**
     * 提示的显示参数
     */
    public static class Options {
    }

    public static Animator createInAnimator(View panel, AnimStyle style) {
        if (style == AnimStyle.STYLE_DROP) {
            // Starts one full screen height above its resting place and ends at 0.
            return ObjectAnimator.ofFloat(panel, "translationY", -panel.getResources().getDisplayMetrics().heightPixels, 0);
        }
        return ObjectAnimator.ofFloat(panel, "alpha", 0f, 1f);
    }

    public static Animator createOutAnimator(View panel, AnimStyle style) {
        if (style == AnimStyle.STYLE_DROP) {
            // Leaves by sliding down one screen height from its resting place.
            return ObjectAnimator.ofFloat(panel, "translationY", 0, panel.getResources().getDisplayMetrics().heightPixels);
        }
        return ObjectAnimator.ofFloat(panel, "alpha", 1f, 0f);
    }
}
