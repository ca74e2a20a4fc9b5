/*
 * Shows a success panel after sharing, with a discount text supplied by the caller and a confirm
 * button, over a dimmed backdrop. onCreateView binds both views and onViewCreatedImpl styles the
 * root, so showDiscount has to be called after the view exists.
 */
package cn.cyvorio.reader.modules.main.dialog;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.widgets.BaseDialog;

public class ShareSuccessDialog extends BaseDialog {

    private boolean backKeyBlocked;

    private TextView discountText;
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
        View view = View.inflate(getActivityIn(), R.layout.dialog_share_success, null);
        discountText = (TextView) view.findViewById(R.id.tv_discount);
        confirmButton = view.findViewById(R.id.btn_ok);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        // A clickable root swallows taps on the dimmed background, so views underneath cannot be
        // reached while the panel is shown.
        mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_60));
        mRootView.setClickable(true);
    }

    /**
     * The discount string is shown exactly as given, and the listener decides what confirming
     * does, including whether the dialog closes.
     */
    public void showDiscount(String discount, View.OnClickListener clickListener) {
        discountText.setText(discount);
        confirmButton.setOnClickListener(clickListener);
    }

}
