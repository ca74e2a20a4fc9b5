/*
 * Shrinks and fades a page as its position moves from zero toward plus or minus one, reaching
 * scale 0.9 and alpha 0, scaling about the bottom edge with a pivot that slides right near -1 and
 * left near 1.
 */
package cn.cyvorio.reader.base.utils;

import android.annotation.TargetApi;
import android.view.View;

import cn.cyvorio.reader.R;

public class ScalePageTransformer2 extends DelegatingPageTransformer {
    private float minScale = 0.9f;

    @Override
    @TargetApi(11)
    public void applyTransform(View view, float position) {
        int pageWidth = view.getWidth();
        // Bottom pivot keeps scaled pages anchored to their base.
        view.setPivotY(view.getHeight());
        view.setPivotX(pageWidth / 2);
        // Beyond -1 or 1 the view keeps whatever alpha and scale it last received.
        if (position < -1) {
        } else if (position <= 1) {
            if (position < 0) {
                view.findViewById(R.id.top).setAlpha(1 + position);
                // At -0.5: scale 0.95, alpha 0.5, pivot at three quarters of the width.
                float scaleFactor = minScale + (1 - minScale) * (position + 1);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (0.5f + 0.5f * -position));
            } else {
                // At 0.5 this mirrors the negative case, with the pivot at a quarter of the width.
                view.findViewById(R.id.top).setAlpha(1 - position);
                float scaleFactor = minScale + (1 - minScale) * (1 - position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (0.5f * (1 - position)));
            }
        }
    }
}
