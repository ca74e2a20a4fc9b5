/*
 * Builds a centred message dialog. showMessageDialog creates a MessageDialog through
 * BaseDialog.createCenterDialog, stores the title, button names, message and listener in its
 * fields, and returns it without showing it. When the dialog's view is created later,
 * MessageDialog turns the stored message into a padded, centred TextView. It then passes that view
 * and the other fields to setupDialog, so every field must be filled before the dialog is shown.
 */
package cn.cyvorio.reader.base.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.base.fragment.CommonDialog;
import cn.cyvorio.reader.widgets.BaseDialog;

import com.solsabex.framework.utils.DisplayUtils;

/**
 * Builds the common message dialog; the caller shows it.
 */
public class DialogHelper {

    /**
     * A centred dialog with a title, a message and up to two buttons (an empty name hides a
     * button). The listener gets 0 for the left button and 1 for the right one.
     */
    public static CommonDialog showMessageDialog(Activity activity, String title, String leftButton,
                                                 String rightButton, String message,
                                                 OnDialogButtonListener listener) {
        // The fields are assigned straight after creation because onViewCreatedImpl reads them
        // only once the view exists; values set after the view is built would not reach it.
        MessageDialog dialog = BaseDialog.createCenterDialog(activity, MessageDialog.class, 0);
        dialog.mTitle = title;
        dialog.mLeftButton = leftButton;
        dialog.mRightButton = rightButton;
        dialog.mMessage = message;
        dialog.mListener = listener;
        return dialog;
    }

    public interface OnDialogButtonListener {
        void onButtonClick(BaseDialog dialog, int which);
    }

    /**
     * CommonDialog whose content is one line of text, set up once its view exists.
     */
    public static class MessageDialog extends CommonDialog {
        private String mTitle;
        private String mLeftButton;
        private String mRightButton;
        private String mMessage;
        private OnDialogButtonListener mListener;

        @Override
        public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
            super.onViewCreatedImpl(view, savedInstanceState);
            TextView messageView = new TextView(getActivityIn());
            // The padding is 16 dp on every side, converted to pixels with the application
            // context.
            int padding = DisplayUtils.dpToPxByAppContext(16);
            messageView.setPadding(padding, padding, padding, padding);
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextColor(Color.parseColor("#333333"));
            messageView.setTextSize(16);
            messageView.setText(mMessage);
            setupDialog(messageView, mTitle, mLeftButton, mRightButton, 0, mListener);
        }
    }
}
