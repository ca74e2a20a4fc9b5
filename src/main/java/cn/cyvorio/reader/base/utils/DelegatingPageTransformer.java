/*
 * Runs a delegate transformer and then the subclass's applyTransform on each page. The delegate is
 * the scale transformer unless a subclass replaces it, so the subclass's changes land on top of
 * the delegate's.
 */
package cn.cyvorio.reader.base.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class DelegatingPageTransformer implements
        ViewPager.PageTransformer {

    protected ViewPager.PageTransformer delegate = ScalePageTransformer.INSTANCE;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View page, float position) {
        // Setting delegate to null skips it, but applyTransform still runs.
        if (delegate != null) {
            delegate.transformPage(page, position);
        }
        applyTransform(page, position);
    }

    protected abstract void applyTransform(View page, float position);
}
