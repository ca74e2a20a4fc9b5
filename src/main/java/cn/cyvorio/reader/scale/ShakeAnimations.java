/*
 * Builds a 400 ms rotation that swings one way, back through centre, the other way and back.
 */
package cn.cyvorio.reader.scale;

import android.view.View;

import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

/**
 * 左右摇晃的动画（绕中心来回转动），调用方自己设置重复次数并启动。
 */
public class ShakeAnimations {

    /**
     * @param degree 摇晃的最大角度
     */
    public static ObjectAnimator shakeAnimation(View view, int degree) {
        // With degree 10, rotation reaches -10 at 100 ms, 0 at 200 ms, +10 at 300 ms and 0 at 400
        // ms.
        PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe("rotation",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.25f, -degree),
                Keyframe.ofFloat(.5f, 0f),
                Keyframe.ofFloat(.75f, degree),
                Keyframe.ofFloat(1f, 0f));
        return ObjectAnimator.ofPropertyValuesHolder(view, rotation).setDuration(400);
    }
}
