/*
 * Shows a dialog after a payment with a finish button and a problem button, and sends clicks on
 * both to one shared listener. It also consumes the back key.
 */
package cn.cyvorio.reader.modules.payment.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.widgets.BaseDialog;

/**
 * 支付完成之后的弹窗
 */
public class PaymentFinishDialog extends BaseDialog {

    private Button btnFinish;
    private Button btnProblem;

    private View.OnClickListener clickListener;


    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_payment_after, null);
        btnFinish = view.findViewById(R.id.btn_payment_finish);
        btnProblem = view.findViewById(R.id.btn_payment_problem);
        return view;
    }

    /**
     * The buttons are only assigned in onCreateView, so call this afterwards or they are still
     * null. One listener serves both buttons and has to tell them apart by view id. Passing null
     * leaves any earlier listener in place.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (this.clickListener != null) {
            btnFinish.setOnClickListener(this.clickListener);
            btnProblem.setOnClickListener(this.clickListener);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks back as handled, so the base dialog's back handling never runs and
        // only the buttons can act.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
