/*
 * Restyles the framework TitleBar in its constructor with the app's background, title colour and
 * back icon. It also exposes the inherited back button and lets callers recolour the title and
 * menu text.
 */
package cn.cyvorio.reader.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;

import com.solsabex.framework.app.widget.TitleBar;

/**
 * 应用的标题栏：棕色返回箭头，菜单文字可换色
 */
public class AppTitleBar extends TitleBar {

    public AppTitleBar(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        mTitleView.setTextColor(getResources().getColor(R.color.title_bar_text));
        mBackBtn.setImageResource(R.drawable.icon_title_back);
    }

    public ImageView getBackBtn() {
        return mBackBtn;
    }

    /**
     * 右侧菜单文字的颜色
     */
    public void setMenuTextColor(int color) {
        // Only TextView children present at call time change colour; image menus are skipped, and
        // menus added later keep their own colour.
        for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
            View child = mMenuLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * Same as setRightText.
     */
    public void setRightMenu(String text, OnClickListener listener) {
        setRightText(text, listener);
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }
}
