/*
 * Base for app dialogs built from a class with create or createCenterDialog. The factory
 * instantiates the fragment, hands it the activity and dim level, and builds its content panel at
 * once. The enter and exit animators are then derived from that panel and the style given to
 * setAnimStyle.
 */
package cn.cyvorio.reader.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.base.fragment.SceneNavigator;

import com.nineoldandroids.animation.Animator;
import com.solsabex.framework.app.transition.BaseDialogFragment;
import com.solsabex.framework.app.transition.TransitionHelper;

/**
 * 应用弹窗的基类：按类创建，可设标题、对齐与进出场样式
 */
public abstract class BaseDialog extends BaseDialogFragment<SceneNavigator> {
    protected TextView mTitleTxtView;
    protected TextView mCancelBtn;
    protected TextView mConfirmBtn;

    /**
     * Null means no enter or exit animation.
     */
    private TransitionHelper.AnimStyle mAnimStyle;

    /**
     * 创建居中的弹窗
     *
     * @param dim 背景遮罩的不透明度（百分比）
     */
    public static <T> T createCenterDialog(Activity activity, Class<T> cls, int dim) {
        // A null from create is passed back without setting the alignment.
        T dialog = create(activity, cls, dim);
        if (dialog != null) {
            ((BaseDialog) dialog).setAlign(RelativeLayout.CENTER_IN_PARENT);
        }
        return dialog;
    }

    /**
     * 创建弹窗，类无法实例化时返回null
     *
     * @param dim 背景遮罩的不透明度（百分比）
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(Activity activity, Class<T> cls, int dim) {
        try {
            // Fails, so create returns null, when the class cannot be instantiated through its
            // no-argument constructor or is not a BaseDialog.
            BaseDialog dialog = (BaseDialog) Fragment.instantiate(activity, cls.getName(), new Bundle());
            dialog.setActivityIn(activity);
            dialog.setDimPercent(dim);
            // 创建时就建好内容面板，调用方可在 show 之前填数据
            dialog.mContentPanel = dialog.onCreateView();
            return (T) dialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setAnimStyle(TransitionHelper.AnimStyle style) {
        mAnimStyle = style;
    }

    /**
     * Does nothing while mTitleTxtView is null.
     */
    public void setTitle(String title) {
        if (mTitleTxtView != null) {
            mTitleTxtView.setText(title);
        }
    }

    @Override
    public Animator getInAnimator() {
        // Without a style or a panel, no animator is returned.
        return mAnimStyle != null && mContentPanel != null ? TransitionHelper.createInAnimator(mContentPanel, mAnimStyle) : null;
    }

    @Override
    public Animator getOutAnimator() {
        return mAnimStyle != null && mContentPanel != null ? TransitionHelper.createOutAnimator(mContentPanel, mAnimStyle) : null;
    }
}
