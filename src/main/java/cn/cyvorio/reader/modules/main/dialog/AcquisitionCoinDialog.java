/*
 * Shows a modal reward panel that reports the coins earned, over a dimmed backdrop, and fades out
 * when dismissed. onCreateView inflates the layout and keeps references to the count text, coin
 * icon, UpgradeView and OK button. onViewCreatedImpl then turns off the transition and styles the
 * root. The caller fills the panel through showReward, which uses those references and so only
 * works once the view exists. On destroy the UpgradeView is released before the base class runs
 * its own teardown.
 */
package cn.cyvorio.reader.modules.main.dialog;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.upgrade.UpgradeView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.TransitionAnim;

public class AcquisitionCoinDialog extends BaseDialog {

    private boolean backKeyBlocked;

    private TextView coinCountText;
    private ImageView coinIcon;
    private UpgradeView upgradeView;
    private View okButton;

    /**
     * Exit animation: a single alpha tween on mContentPanel from fully opaque to transparent, run
     * for 300 ms inside an AnimatorSet.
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
        View view = View.inflate(getActivityIn(), R.layout.dialog_acquisition_coin, null);
        coinCountText = (TextView) view.findViewById(R.id.tv_coin_number);
        coinIcon = (ImageView) view.findViewById(R.id.iv_coin_icon);
        upgradeView = (UpgradeView) view.findViewById(R.id.upgradeView);
        okButton = view.findViewById(R.id.tv_ok);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        setAnimationType(TransitionAnim.ANIM_NONE);

        // Making the root clickable lets it consume taps on the dimmed area, so they do not reach
        // views underneath the dialog.
        mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_60));
        mRootView.setClickable(true);
    }

    /**
     * The caller's listener goes straight onto the OK button, so whether OK closes the dialog is
     * up to that listener. coins is appended after the fixed label, so 5 shows the label followed
     * by +5.
     */
    public void showReward(int coins, View.OnClickListener listener) {
        coinCountText.setText("阅读币 +" + coins);

        ViewScaler.scale(coinIcon, 0.16533333f, 1f);

        okButton.setOnClickListener(listener);
    }

    @Override
    public void show(BaseUIFragment fragment) {
        super.show(fragment);
    }

    @Override
    public void onDestroyImpl() {
        // Releases the UpgradeView while this dialog still holds it, then lets the base class
        // finish destruction.
        upgradeView.release();
        super.onDestroyImpl();
    }

}
