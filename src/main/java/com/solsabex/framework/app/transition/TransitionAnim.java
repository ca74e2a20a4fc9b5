package com.solsabex.framework.app.transition;

/**
 * 转场动画
 */
public enum TransitionAnim {
    /** 没有动画效果 */
    ANIM_NONE,
    /** 从右边到左边 */
    RIGHT_TO_LEFT,
    /** 从下到上面 */
    BOTTOM_TO_TOP
}
