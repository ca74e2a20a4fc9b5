/*
 * Shows a confirmation panel after feedback is sent, over a dimmed backdrop. onCreateView binds
 * the confirm button, onViewCreatedImpl colors and styles the root, and setConfirmListener
 * attaches the caller's action, which requires the view to exist first.
 */
package cn.cyvorio.reader.modules.main.dialog;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.widgets.BaseDialog;

public class FeedbackSuccessDialog extends BaseDialog {

    private boolean backKeyBlocked;

    private View confirmButton;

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
        View view = View.inflate(getActivityIn(), R.layout.dialog_feedback_sucess, null);
        confirmButton = view.findViewById(R.id.btn_ok);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // A clickable root consumes taps on the dimmed area, so nothing underneath reacts while
        // the panel is up.
        mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_60));
        mRootView.setClickable(true);
    }

    public void setConfirmListener(View.OnClickListener clickListener) {
        confirmButton.setOnClickListener(clickListener);
    }

}
