/*
 * Defines the second main-screen guide card for GuideBase. It inflates the second-guide layout at
 * full-screen size and reports position value 2. Its left margin is 0 dp and its top margin is 78
 * dp, both converted to pixels, while getMarginBottom returns the raw value 80 with no dp
 * conversion.
 */
package cn.cyvorio.reader.modules.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.utils.GuideBase;

import com.cyvorio.base.util.BaseHelper;

public class SecondGuide extends GuideBase {

    @Override
    public View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.main_second_guide,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public int getMarginLeft() {
        return BaseHelper.dpToPxByAppContext(0);
    }

    @Override
    public int getMarginTop() {
        return BaseHelper.dpToPxByAppContext(78);
    }

    @Override
    public int getPosition() {
        return 2;
    }

    @Override
    public int getMarginBottom() {
        return 80;
    }
}
