/*
 * Defines the first main-screen guide card for GuideBase. It inflates the first-guide layout at
 * full-screen size, returns zero left and top margins (0 dp converted to pixels) and reports
 * position value 5.
 */
package cn.cyvorio.reader.modules.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.utils.GuideBase;

import com.cyvorio.base.util.BaseHelper;

public class FirstGuide extends GuideBase {

    @Override
    public View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.main_first_guide,null);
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
        return BaseHelper.dpToPxByAppContext(0);
    }

    @Override
    public int getPosition() {
        return 5;
    }
}
