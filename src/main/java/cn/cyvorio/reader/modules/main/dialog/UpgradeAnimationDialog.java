/*
 * Plays a short level-up screen with the new level number and badge over a dimmed backdrop, then
 * hands over to the detailed upgrade dialog. As a QueueDialog it is opened through show, which
 * also schedules a callback 2700 ms later; that callback opens an UpgradeDialog and then finishes
 * this dialog. setLevelInfo must be called after onCreateView has bound the views and before the
 * callback fires, because the handover reads the stored level info. The UpgradeView inside is
 * released when the dialog is destroyed.
 */
package cn.cyvorio.reader.modules.main.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.QueueDialog;
import cn.cyvorio.reader.base.fragment.SceneNavigator;
import cn.cyvorio.reader.base.model.CategoryListResult;
import cn.cyvorio.reader.modules.main.readingplan.UpgradeDialog;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.upgrade.UpgradeView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.utils.ImageLoader;

public class UpgradeAnimationDialog extends QueueDialog {

    private boolean backKeyBlocked;

    private TextView levelNumberText;
    private ImageView levelIcon;
    private UpgradeView upgradeView;

    /**
     * Kept for the delayed handover; while it is null, the handover opens nothing and this dialog
     * just finishes.
     */
    private CategoryListResult.UserBaseInfo levelInfo;

    /**
     * Exit animation: a 300 ms alpha fade of the content panel from 1 to 0.
     */
    @Override
    public Animator getOutAnimator() {
        ObjectAnimator fadeOut = ObjectAnimator
                .ofFloat(mContentPanel, "alpha", new float[]{1.0f, 0f});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300L);
        animatorSet.playTogether(new Animator[]{fadeOut});
        return animatorSet;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyBlocked) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setBackKeyBlocked(boolean blocked) {
        this.backKeyBlocked = blocked;
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_upgrade_animation, null);
        levelNumberText = (TextView) view.findViewById(R.id.tv_level_number);
        levelIcon = (ImageView) view.findViewById(R.id.iv_upgrade_level);
        upgradeView = (UpgradeView) view.findViewById(R.id.upgradeView);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        setAnimationType(TransitionAnim.ANIM_NONE);

        mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_60));
        mRootView.setClickable(true);
    }

    /**
     * Writes the level straight into the bound views, so it cannot run before onCreateView. Level
     * 5 shows as "Lv 5", and the badge loads with reading_level_big_def_icon as the default
     * drawable.
     */
    public void setLevelInfo(CategoryListResult.UserBaseInfo levelInfo) {
        this.levelInfo = levelInfo;

        levelNumberText.setText("Lv " + levelInfo.level);

        ViewScaler.scale(levelIcon, 0.73275864f, 0.22666667f);
        ImageLoader.getInstance().display(levelInfo.readLevelUpgradeImage, levelIcon, R.drawable.reading_level_big_def_icon);
    }

    @Override
    public void show(BaseUIFragment fragment) {
        super.show(fragment);

        // new Handler() uses the looper of the thread calling show, so the callback runs there. It
        // opens the next dialog before finishing this one, so levelIcon is still on screen when it
        // is registered as a shared element.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showReadingPlanDialog();
                finish();
            }
        }, 2700);

    }

    @Override
    public void onDestroyImpl() {
        upgradeView.release();
        super.onDestroyImpl();
    }

    private void showReadingPlanDialog() {
        // Skipped when no level info was set, or when the fragment is no longer attached to an
        // activity.
        if (levelInfo != null && getActivity() != null) {
            // The UpgradeDialog gets the upgrade list, badge image and level from the stored info;
            // its button listener only dismisses it.
            final UpgradeDialog dialog = (UpgradeDialog) BaseDialog.createCenterDialog(getActivity(), UpgradeDialog.class, 0);
            dialog.setUpgradeInfo(getActivity(), levelInfo.upgradeList, levelInfo.readLevelUpgradeImage, levelInfo.level, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setBackKeyBlocked(true);
            dialog.setAnimationType(TransitionAnim.ANIM_NONE);

            ((SceneNavigator) getUIFragmentHelper()).setSharedElements(new Pair[]{new Pair("userLevelIconAnim", levelIcon)});

            dialog.setCanceledOnTouchOutside(true);
            dialog.show(null);
        }
    }


}
