/*
 * Loading page on the framework's LoadingView. The constructor inflates a tip line from a layout,
 * and showLoading makes the page visible with the given tip, or with the default loading text when
 * the tip is null or empty.
 */
package cn.cyvorio.reader.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.R;

import com.solsabex.framework.app.widget.LoadingView;

/**
 * 应用的加载页：转圈和一行提示
 */
public class AppLoadingView extends LoadingView {
    private TextView mTip;

    public AppLoadingView(Context context) {
        super(context);
        View.inflate(context, R.layout.layout_app_loading, this);
        setClickable(true);
        mTip = (TextView) findViewById(R.id.loading_tip);
    }

    @Override
    public void showLoading(String tip) {
        setVisibility(VISIBLE);
        mTip.setText(TextUtils.isEmpty(tip) ? getResources().getString(R.string.loading_default) : tip);
    }
}
