/*
 * Supplies the guide shown over the reading plan screen: its view is inflated from the
 * guide_first_reading layout, and its offsets are converted from dp to pixels through the app
 * context, -156 dp horizontally and 35 dp vertically.
 */
package cn.cyvorio.reader.modules.main.readingplan;

import android.view.LayoutInflater;
import android.view.View;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.utils.GuideBase;
import com.cyvorio.base.util.BaseHelper;

/**
 * 阅读计划界面的引导
 */

public class ReadingPlanGuide extends GuideBase {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.guide_first_reading, null);
    }

    @Override
    public int getXOffset() {
        return BaseHelper.dpToPxByAppContext(-156f);
    }

    @Override
    public int getYOffset() {
        return BaseHelper.dpToPxByAppContext(35);
    }

    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public int getFitPosition() {
        return 96;
    }
}
