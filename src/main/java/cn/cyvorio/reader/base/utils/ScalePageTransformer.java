package cn.cyvorio.reader.base.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks pages as they move away from the centre, down to 90% one page off.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    public static final ScalePageTransformer INSTANCE = new ScalePageTransformer();

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        // Clamped so pages more than one page away stay at 90%. Example: position -0.5 gives scale
        // 0.95.
        float offset = Math.min(1f, Math.abs(position));
        float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - offset);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
