/*
 * Blank and error page on the framework's EmptyView. The constructor inflates an icon, two tip
 * lines and a button from a layout. Each show method passes its values on to the five-argument
 * showError, which makes the page visible and hides each part that is left empty.
 */
package cn.cyvorio.reader.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;

import com.solsabex.framework.app.widget.EmptyView;

/**
 * 应用的空白页/出错页：图标、两行提示和一个按钮
 */
public class AppEmptyView extends EmptyView {
    private ImageView mIcon;
    private TextView mTip1;
    private TextView mTip2;
    private TextView mButton;

    public AppEmptyView(Context context) {
        super(context);
        View.inflate(context, R.layout.layout_app_empty, this);
        setBackgroundColor(getResources().getColor(R.color.page_bg));
        // A clickable page consumes touches, so taps on the blank page do not reach the views
        // beneath it.
        setClickable(true);
        mIcon = (ImageView) findViewById(R.id.empty_icon);
        mTip1 = (TextView) findViewById(R.id.empty_tip1);
        mTip2 = (TextView) findViewById(R.id.empty_tip2);
        mButton = (TextView) findViewById(R.id.empty_button);
    }

    @Override
    public void showDefault() {
        showError(0, getResources().getString(R.string.empty_default), null, null, null);
    }

    @Override
    public void showEmpty(String tip1, String tip2) {
        showError(0, tip1, tip2, null, null);
    }

    public void showError(String tip) {
        showError(0, TextUtils.isEmpty(tip) ? getResources().getString(R.string.empty_error) : tip, null, null, null);
    }

    /**
     * 显示出错页；图标为0、文字为空或按钮监听为空时不显示对应部分
     */
    public void showError(int icon, String tip1, String tip2, String button, OnClickListener listener) {
        setVisibility(VISIBLE);
        // Icon 0 hides the image and leaves the old resource in place.
        mIcon.setVisibility(icon != 0 ? VISIBLE : GONE);
        if (icon != 0) {
            mIcon.setImageResource(icon);
        }
        setText(mTip1, tip1);
        setText(mTip2, tip2);
        // The button text is dropped when there is no listener, so showError(0, "x", null,
        // "Retry", null) shows no button.
        setText(mButton, listener != null ? button : null);
        // A null listener also removes any listener set by an earlier call.
        mButton.setOnClickListener(listener);
    }

    /**
     * Null or "" hides the view as well as clearing its text.
     */
    private void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
