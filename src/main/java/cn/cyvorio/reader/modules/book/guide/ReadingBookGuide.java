/*
 * Inflates the guide layout for GuideBase and reports a fixed page index of 5.
 */
package cn.cyvorio.reader.modules.book.guide;

import android.view.LayoutInflater;
import android.view.View;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.utils.GuideBase;

/**
 * 点击开始阅读页引导
 */
public class ReadingBookGuide extends GuideBase{

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflating with a null root means layout parameters on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.layout_reading_book_guide, null);
    }

    @Override
    public int getPageIndex() {
        return 5;
    }
}
