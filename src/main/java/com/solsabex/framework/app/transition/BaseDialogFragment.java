/*
 * Shows a dialog as a screen pushed onto the NavigateService stack rather than as a window. Its
 * full-screen RelativeLayout root is filled with a black dim and holds the content panel from
 * onCreateView. show adds the dialog through the host's navigate_svs service. dismiss plays the
 * optional out animator and then removes the dialog with finishWithOutAnim. cancel, triggered by
 * the back key or a tap on the dim, dismisses and then notifies the OnCancelListener. mShown and
 * mDismissing stop a dialog from being added twice or dismissed twice.
 */
package com.solsabex.framework.app.transition;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.solsabex.framework.navigate.NavigateService;
import com.solsabex.framework.utils.MainThreadUtils;

/**
 * 以界面形式盖在当前场景之上的弹窗：半透明背景mRootView中放内容面板mContentPanel，
 * 返回键与点外部可取消。
 */
public abstract class BaseDialogFragment<T extends BaseScene> extends BaseUIFragment<T> {

    /**
     * 弹窗被取消（返回键或点外部）时回调
     */
    public interface OnCancelListener {
        void onCancel(BaseDialogFragment<?> fragment);
    }

    protected RelativeLayout mRootView;
    protected View mContentPanel;

    private Activity mActivityIn;
    private boolean mBackKeyBlocked;
    private boolean mCanceledOnTouchOutside;
    private OnCancelListener mOnCancelListener;
    /**
     * -1 means no rule is added, so the panel keeps RelativeLayout's default top-left position.
     */
    private int mAlign = -1;
    private int mDimPercent;
    private boolean mShown;
    private boolean mDismissing;

    /**
     * 创建内容面板
     */
    public abstract View onCreateView();

    public void setActivityIn(Activity activity) {
        mActivityIn = activity;
    }

    /**
     * 创建时传入的Activity，未传入时为所在的Activity
     */
    public Activity getActivityIn() {
        return mActivityIn != null ? mActivityIn : getActivity();
    }

    /**
     * 内容面板在背景中的对齐方式（RelativeLayout的规则，如13为居中）
     */
    public void setAlign(int align) {
        mAlign = align;
    }

    /**
     * 背景遮罩的不透明度（百分比）
     */
    public void setDimPercent(int percent) {
        mDimPercent = percent;
    }

    public void setBackKeyBlocked(boolean blocked) {
        mBackKeyBlocked = blocked;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    public Animator getInAnimator() {
        return null;
    }

    public Animator getOutAnimator() {
        return null;
    }

    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    @Override
    protected Animation getAnimationOut() {
        return null;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        mRootView = new RelativeLayout(getActivity());
        // The percentage becomes the alpha byte of black. For example, 50 gives 127, so the colour
        // is 0x7F000000; 0 leaves the root fully transparent.
        mRootView.setBackgroundColor((mDimPercent * 255 / 100) << 24);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanceledOnTouchOutside) {
                    cancel();
                }
            }
        });
        // The panel is built once and reused when the view is recreated. A reused panel must first
        // leave its old parent, because a view can have only one parent.
        if (mContentPanel == null) {
            mContentPanel = onCreateView();
        } else if (mContentPanel.getParent() != null) {
            ((ViewGroup) mContentPanel.getParent()).removeView(mContentPanel);
        }
        if (mContentPanel != null) {
            // 面板自己吃掉点击，只有点在面板外才算点外部
            mContentPanel.setClickable(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mAlign >= 0) {
                params.addRule(mAlign);
            }
            mRootView.addView(mContentPanel, params);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Clears the background the base class may have set on its root, so only the dim and the
        // screen underneath show through.
        view.setBackgroundColor(0);
        super.onViewCreated(view, savedInstanceState);
        Animator in = getInAnimator();
        if (in != null) {
            in.start();
        }
    }

    /**
     * 在parent所在的Activity上显示，parent为空时用创建时的Activity
     */
    public void show(BaseUIFragment parent) {
        Activity activity = parent != null && parent.getActivity() != null ? parent.getActivity() : mActivityIn;
        if (activity == null || mShown) {
            return;
        }
        setParent(activity, parent);
        Object service = activity.getSystemService("navigate_svs");
        if (service instanceof NavigateService) {
            // mShown is set only when a NavigateService is found; otherwise nothing is added, and
            // show can be called again.
            mShown = true;
            ((NavigateService) service).addSubFragment(this);
        }
    }

    public boolean isShown() {
        return mShown && !mDismissing;
    }

    /**
     * 播完退出动画后关闭
     */
    public void dismiss() {
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        // No out animator is requested once the view is gone; the removal is then posted with no
        // delay.
        Animator out = getView() != null ? getOutAnimator() : null;
        long delay = 0;
        if (out != null) {
            out.start();
            delay = out.getDuration();
        }
        MainThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWithOutAnim();
                // Both flags are cleared after removal, so the same instance can be shown again.
                mShown = false;
                mDismissing = false;
            }
        }, delay);
    }

    @Override
    public void finish() {
        // Base-class closing is routed through dismiss, so the dialog never plays the base class's
        // translate animation.
        dismiss();
    }

    private void cancel() {
        dismiss();
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mBackKeyBlocked && event.getAction() == KeyEvent.ACTION_DOWN) {
                // The back key is always consumed, even when blocked, so the host never closes the
                // screen beneath; only ACTION_DOWN cancels.
                cancel();
            }
            return true;
        }
        return false;
    }
}
