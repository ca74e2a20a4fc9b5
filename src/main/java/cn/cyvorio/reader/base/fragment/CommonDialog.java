/*
 * Generic centred dialog built from R.layout.dialog_common: a caller-supplied body view goes into
 * a container, with an optional title, an optional icon and up to two buttons. onCreateView
 * inflates the layout and initViews caches the child views. setupDialog can only run after that,
 * because it uses those fields. It then shows or hides each part depending on which strings are
 * empty, and routes both buttons through one listener that reports index 0 or 1. The back key is
 * consumed while backEnabled is false, and touching the root view dismisses the dialog.
 */
package cn.cyvorio.reader.base.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.utils.DialogHelper;
import cn.cyvorio.reader.widgets.BaseDialog;

import com.solsabex.framework.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonDialog extends BaseDialog {

    private ViewGroup container;
    private View titleContainer;
    private TextView titleView;
    private View panel;
    private ImageView icon;

    private TextView confirmButton, cancelButton;
    private List<View> buttons;
    private View.OnClickListener buttonListener;
    private View optionContainer;
    private View divider;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_common, null);
        // initViews has to run before the view is returned, so the fields setupDialog reads are
        // set.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

    }

    private void initViews(View view) {
        container = view.findViewById(R.id.dialog_common_container);
        container.setVisibility(View.VISIBLE);
        titleContainer = view.findViewById(R.id.dialog_common_title_container);
        titleView = view.findViewById(R.id.dialog_common_title);
        panel = view.findViewById(R.id.dialog_common_panel);
        icon = view.findViewById(R.id.dialog_common_icon);

        setCanceledOnTouchOutside(true);

        divider = view.findViewById(R.id.dialog_common_devider);

        // When getRootView() is null, no touch listener is installed and touches on the root do
        // not dismiss.
        if (getRootView() != null) {
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the root, starting with the first down event, dismisses; errors
                    // from dismiss are printed and swallowed, and returning false leaves the event
                    // for other handlers.
                    try {
                        CommonDialog.this.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    return false;
                }
            });
        }

        // Holds only the buttons setupDialog makes visible, confirm first, then cancel; a new list
        // is made each time initViews runs.
        buttons = new ArrayList<>();

        confirmButton = view.findViewById(R.id.dialog_common_confirm);
        cancelButton = view.findViewById(R.id.dialog_common_cancel);
        optionContainer = view.findViewById(R.id.dialog_common_opt_container);
    }


    /**
     * 初始化dialog基本信息
     */
    public void setupDialog(View view, String title, String leftButtonName, String rightButtonName, int iconResId,
                            final DialogHelper.OnDialogButtonListener listener) {
        // 添加subView
        container.addView(view);
        // The body view has already been added above, so a second setupDialog call adds a second
        // body and appends each named button again. A null or empty title hides the whole title
        // row; otherwise the title is centred.
        if (TextUtils.isEmpty(title)) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
        }

        // The cast assumes panel sits in a RelativeLayout in dialog_common; any other parent
        // throws ClassCastException.
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) panel.getLayoutParams();

        // iconResId 0 means no icon, and no margins change. With an icon, both the panel and the
        // body container get a 28dp top margin, converted with the app context's density (for
        // example 84px at density 3.0).
        if (iconResId != 0) {
            panelParams.topMargin = DisplayUtils.dpToPxByAppContext(28.0F);
            icon.setImageResource(iconResId);
            icon.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) container.getLayoutParams()).topMargin = DisplayUtils
                    .dpToPxByAppContext(28.0F);
        }

        // 添加button、
        buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing when no listener was given. Confirm reports 0 and cancel
                // reports 1. The dialog is not dismissed here, so closing it is up to the
                // listener, and exceptions from the listener are printed and swallowed.
                if (listener != null && v != null) {
                    try {
                        switch (v.getId()) {
                            case R.id.dialog_common_confirm:
                                listener.onButtonClick(CommonDialog.this, 0);
                                break;
                            case R.id.dialog_common_cancel:
                                listener.onButtonClick(CommonDialog.this, 1);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // The left name drives the confirm button and the right name the cancel button; a missing
        // name hides that button and the divider between them.
        if (!TextUtils.isEmpty(leftButtonName)) {
            confirmButton.setText(leftButtonName);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(buttonListener);
            buttons.add(confirmButton);
        } else {
            confirmButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rightButtonName)) {
            cancelButton.setText(rightButtonName);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(buttonListener);
            buttons.add(cancelButton);
        } else {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        // With both names empty, the whole button row is hidden as well.
        if (TextUtils.isEmpty(leftButtonName) && TextUtils.isEmpty(rightButtonName)) {
            optionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * While this is false, onKeyDown consumes the back key so it never reaches the base dialog.
     */
    private boolean backEnabled = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && !backEnabled) {
            // Returning true marks the back event as handled; other keys, and back when
            // backEnabled is true, go to the base class.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public com.nineoldandroids.animation.Animator getOutAnimator() {
        return super.getOutAnimator();
    }
}
