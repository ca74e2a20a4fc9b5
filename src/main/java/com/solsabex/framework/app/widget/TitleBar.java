/*
 * A horizontal bar with a back button, a title that takes the remaining width, and a menu area on
 * the right. The menu area holds an optional text button plus items built from the fragment's menu
 * list. The bar is bound to its fragment by setBaseUIFragment; after that, back presses finish the
 * fragment and menu taps go to onMenuItemClick.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.widget.menu.MenuItem;
import com.solsabex.framework.utils.DisplayUtils;

import java.util.List;

/**
 * 界面标题栏：返回按钮、标题、右侧文字与菜单项
 */
public class TitleBar extends LinearLayout {
    protected BaseUIFragment<?> mFragment;
    protected ImageView mBackBtn;
    protected TextView mTitleView;
    protected LinearLayout mMenuLayout;
    protected TextView mRightText;

    public TitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The 48 dp bar height also sizes the square back button and sets the menu area's minimum
        // width.
        int height = DisplayUtils.dpToPx(context, 48);
        mBackBtn = new ImageView(context);
        mBackBtn.setScaleType(ImageView.ScaleType.CENTER);
        mBackBtn.setContentDescription("返回");
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a fragment is attached, tapping back does nothing.
                if (mFragment != null) {
                    mFragment.finish();
                }
            }
        });
        addView(mBackBtn, new LayoutParams(height, height));
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine(true);
        // Zero width with weight 1 makes the title fill whatever space the back button and the
        // menu leave.
        addView(mTitleView, new LayoutParams(0, height, 1));
        mMenuLayout = new LinearLayout(context);
        mMenuLayout.setGravity(Gravity.CENTER_VERTICAL);
        mMenuLayout.setMinimumWidth(height);
        addView(mMenuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        // The right text is always the first menu child, and it stays hidden until setRightText
        // gives it text.
        mRightText = createMenuText("");
        mRightText.setVisibility(GONE);
        mMenuLayout.addView(mRightText);
    }

    /**
     * 关联界面，并按界面的getMenuItems生成菜单
     */
    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        mFragment = fragment;
        // Each call appends items after the existing ones, so calling it twice adds the menu
        // twice.
        List<MenuItem> items = fragment.getMenuItems();
        if (items == null) {
            return;
        }
        for (final MenuItem item : items) {
            View view;
            // A nonzero icon resource takes priority and the title becomes its content
            // description; otherwise the title is shown as text.
            if (item.icon != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER);
                icon.setImageResource(item.icon);
                icon.setContentDescription(item.title);
                view = icon;
            } else {
                view = createMenuText(item.title);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the fragment field at click time, so the callback goes to whichever
                    // fragment is attached when the item is tapped.
                    mFragment.onMenuItemClick(item);
                }
            });
            mMenuLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    protected TextView createMenuText(String text) {
        TextView view = new TextView(getContext());
        int padding = DisplayUtils.dpToPx(getContext(), 12);
        // Padding is 12 dp on the left and right only; the height comes from the layout params.
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(text);
        return view;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * 右侧菜单是否可点击
     */
    public void setTitleMoreEnable(boolean enable) {
        // Applies to every menu child, including the right text.
        for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
            mMenuLayout.getChildAt(i).setEnabled(enable);
        }
    }

    public void setRightText(String text, OnClickListener listener) {
        mRightText.setText(text);
        mRightText.setOnClickListener(listener);
        // Null or empty text hides the button; non-empty text shows it.
        mRightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightTextColor(int color) {
        mRightText.setTextColor(color);
    }

    public void setTitleVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleBgColor(int color) {
        setBackgroundColor(color);
    }
}
