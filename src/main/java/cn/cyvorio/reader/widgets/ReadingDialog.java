/*
 * Builds a reading prompt dialog from values set on it before it is shown. The setters only store
 * the icon, texts, styles, button labels and listeners in fields. onViewCreatedImpl then hides
 * every part, looks up the views and shows only the parts that were configured, so a setter called
 * after the view exists has no effect on the screen. The close button stands in for the cancel
 * button: it appears only when there is no cancel text and closeVisible is true. Extra views
 * supplied in extraViews replace the contents of the subtitle layout. The back key is swallowed
 * while the dialog is not cancelable.
 */
package cn.cyvorio.reader.widgets;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.utils.DisplayUtils;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.QueueDialog;

/**
 * 阅读的对话框
 */
public class ReadingDialog extends QueueDialog {
    @AttachViewId(R.id.iv_icon)
    private ImageView iconView;
    @AttachViewId(R.id.tv_title)
    private TextView titleView;
    @AttachViewId(R.id.tv_subTitle)
    private TextView subTitleView;
    @AttachViewId(R.id.tv_desc)
    private TextView descView;
    @AttachViewId(R.id.btn_cancel)
    private TextView cancelButton;
    @AttachViewId(R.id.btn_ok)
    private TextView okButton;
    @AttachViewId(R.id.btn_close)
    private Button closeButton;
    /**
     * Unlike the other bound views, this one is not looked up again in onViewCreatedImpl, so it
     * must already be bound before that method reads its layout params.
     */
    @AttachViewId(R.id.rl_frame)
    private RelativeLayout frameLayout;
    /**
     * Not annotated; it is only found in onViewCreatedImpl, so it stays null until the view
     * exists, and addExtraViews does nothing before then.
     */
    private LinearLayout subTitleLayout;
    protected View.OnClickListener okListener;
    protected View.OnClickListener cancelListener;
    /**
     * A drawable resource id; 0 or less keeps the layout's own background.
     */
    private int okButtonBackgroundRes;

    private int iconRes;
    /**
     * A dp amount that moves the title down and the frame up by the same amount.
     */
    private int iconTopOffset;
    private CharSequence titleText;
    private CharSequence subTitleText;
    private CharSequence descText;
    private String okText;
    private String cancelText;
    /**
     * When false, onKeyDown consumes the back key so the dialog stays open.
     */
    private boolean cancelable = true;
    //是否显示关闭按钮
    private boolean closeVisible = true;

    // -1 means not configured
    private int titleColor = -1;
    private int titleSize = -1;
    private boolean titleBold;

    private int subTitleColor = -1;
    private int subTitleSize = -1;
    private boolean subTitleBold;

    private View[] extraViews;

    /**
     * Defaults to -1, which is the value used elsewhere in this class to mean not configured.
     */
    private int extraInt = -1;

    public ReadingDialog() {
    }


    @Override
    public View onCreateView() {
        // Inflated with a null parent, so the layout root gets no layout params from a container
        // here.
        return View.inflate(getActivityIn(), R.layout.dialog_reading, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Read as a colour resource id and resolved through ContextCompat, so it must be a
        // resource id, not a colour value; -1 or 0 leaves the background unchanged. getArguments()
        // must not be null here.
        int rootViewBgColor = getArguments().getInt("rootViewBgColor", -1);
        if (rootViewBgColor > 0) {
            mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), rootViewBgColor));
        }
        iconView = (ImageView) getView().findViewById(R.id.iv_icon);
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        subTitleView = (TextView) getView().findViewById(R.id.tv_subTitle);
        descView = (TextView) getView().findViewById(R.id.tv_desc);
        cancelButton = (TextView) getView().findViewById(R.id.btn_cancel);
        okButton = (TextView) getView().findViewById(R.id.btn_ok);
        closeButton = (Button) getView().findViewById(R.id.btn_close);
        subTitleLayout = (LinearLayout) getView().findViewById(R.id.tv_subtitle_layout);

        // Every optional part starts hidden, so a part appears only when the checks below find it
        // configured.
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        subTitleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        if (iconRes > 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRes);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        RelativeLayout.LayoutParams frameLayoutLayoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        // With offset 10 the title margin becomes 40 dp and the frame margin -15 dp; with 0 they
        // are 30 dp and -5 dp. The frame moves up by as much as the title moves down.
        if (iconTopOffset != 0) {
            layoutParams.setMargins(0, DisplayUtils.dpToPxByAppContext(iconTopOffset + 30), 0, 0);
            frameLayoutLayoutParams.setMargins(0, DisplayUtils.dpToPxByAppContext(-5 - iconTopOffset), 0, 0);
        } else {
            layoutParams.setMargins(0, DisplayUtils.dpToPxByAppContext(30.0F), 0, 0);
            frameLayoutLayoutParams.setMargins(0, DisplayUtils.dpToPxByAppContext(-5.0F), 0, 0);
        }

        // The title styles are applied only when there is title text, so a style set without a
        // title is ignored.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);

            //添加对titleView配置
            if (titleColor != -1) {
                titleView.setTextColor(titleColor);
            }
            if (titleSize != -1) {
                // setTextSize with a plain number uses scaled-pixel units.
                titleView.setTextSize(titleSize);
            }
            if (titleBold) {
                titleView.getPaint().setFakeBoldText(true);
            }
        }
        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setText(subTitleText);
            subTitleView.setVisibility(View.VISIBLE);

            //添加配置
            if (subTitleColor != -1) {
                subTitleView.setTextColor(subTitleColor);
            }
            if (subTitleSize != -1) {
                subTitleView.setTextSize(subTitleSize);
            }
            if (subTitleBold) {
                subTitleView.getPaint().setFakeBoldText(true);
            }
        }

        if (!TextUtils.isEmpty(descText)) {
            descView.setText(descText);
            descView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
            // A null listener is allowed; the button is then shown but its clicks do nothing.
            cancelButton.setOnClickListener(cancelListener);
        }
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
            //定义okButton的背景
            if (okButtonBackgroundRes > 0)
                okButton.setBackgroundResource(okButtonBackgroundRes);
            okButton.setOnClickListener(okListener);
        }

        //关闭按钮显示逻辑
        if (TextUtils.isEmpty(cancelText) && closeVisible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        // Runs last, after subTitleLayout has been found, so the extra views can be attached.
        addExtraViews();
    }

    public void setIcon(int resId) {
        // An offset of 0 makes onViewCreatedImpl use the default title and frame margins.
        setIconWithOffset(resId, 0);
    }

    public void setIconWithOffset(int resId, int offset) {
        this.iconRes = resId;
        this.iconTopOffset = offset;
    }

    @Override
    public void setTitle(String title) {
        // A String is always a CharSequence, so the title always goes through setTitleText.
        if (title instanceof CharSequence) {
            setTitleText((CharSequence) title);
        } else {
            this.titleText = title;
        }
    }

    public void setTitleText(CharSequence title) {
        this.titleText = title;
    }

    public void setSubTitleText(CharSequence title) {
        this.subTitleText = title;
    }

    public void setOkButton(String txt, View.OnClickListener listener) {
        this.okText = txt;
        this.okListener = listener;
    }

    public void setCancelButton(String txt, View.OnClickListener listener) {
        this.cancelText = txt;
        this.cancelListener = listener;
    }

    public void setMessage(String message) {
        this.descText = message;
    }

    /**
     * Alias of setOkButton; the positive button is the ok button.
     */
    public void setPositiveButton(String txt, View.OnClickListener listener) {
        setOkButton(txt, listener);
    }

    /**
     * Alias of setCancelButton; setting its text also hides the close button.
     */
    public void setNegativeButton(String txt, View.OnClickListener listener) {
        setCancelButton(txt, listener);
    }

    public void setCloseVisible(boolean visible) {
        this.closeVisible = visible;
    }

    public void addExtraViews() {
        // Returns early when the view is not created yet or there is nothing to add.
        if (subTitleLayout == null || extraViews == null || extraViews.length <= 0)
            return;
        // Cleared first, so calling this again does not add the same views twice. Each view must
        // have no other parent, or addView throws.
        subTitleLayout.removeAllViews();
        for (int i = 0; i < extraViews.length; i++) {
            subTitleLayout.addView(extraViews[i]);
        }
    }


    public void setTitleStyle(int titleColor, int titleSize, boolean isBold) {
        this.titleColor = titleColor;
        this.titleSize = titleSize;
        this.titleBold = isBold;
    }

    /**
     * A colour or size of -1 leaves the layout's own value in place for that attribute.
     */
    public void setSubTitleStyle(int titleColor, int titleSize, boolean isBold) {
        this.subTitleColor = titleColor;
        this.subTitleSize = titleSize;
        this.subTitleBold = isBold;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is affected; other keys and the cancelable case go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!cancelable)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show(BaseUIFragment uiFragment) {
        super.show(uiFragment);
    }
}
