/*
 * Shows a dialog of four share buttons, each of which reports a fixed integer type to the
 * registered OnShareListener. With no listener set, clicks do nothing.
 */
package cn.cyvorio.reader.modules.share;

import android.os.Bundle;
import android.view.View;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.widgets.BaseDialog;

/**
 * The dialog itself is the click listener for all four buttons, so one switch on the view id
 * routes every tap.
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {

    private View qqButton;
    private View qqZoneButton;
    private View weixinButton;
    private View friendsCircleButton;

    /**
     * Optional; read at click time, so it can be set after the view is created.
     */
    private OnShareListener listener;

    @Override
    public View onCreateView() {

        // Inflated with the dialog's host activity and no parent; the buttons are looked up once
        // and kept in fields.
        View view = View.inflate(getActivityIn(), R.layout.dialog_share, null);

        qqButton = view.findViewById(R.id.share_qq_btn);
        qqZoneButton = view.findViewById(R.id.share_qq_zone_btn);
        weixinButton = view.findViewById(R.id.share_weixin_btn);
        friendsCircleButton = view.findViewById(R.id.share_friends_circle_btn);

        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        friendsCircleButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Adds nothing beyond the base class setup.
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // share_qq_btn sends 3, share_qq_zone_btn sends 4, share_weixin_btn sends 1 and
        // share_friends_circle_btn sends 2. The dialog does not dismiss itself here; the listener
        // decides what follows.
        switch (v.getId()) {
            case R.id.share_qq_btn: {

                if (listener != null) {
                    listener.onShare(3);
                }

                break;
            }
            case R.id.share_qq_zone_btn: {

                if (listener != null) {
                    listener.onShare(4);
                }

                break;
            }
            case R.id.share_weixin_btn: {

                if (listener != null) {
                    listener.onShare(1);
                }

                break;
            }
            case R.id.share_friends_circle_btn: {

                if (listener != null) {
                    listener.onShare(2);
                }

                break;
            }
        }

    }

    /**
     * Replaces any earlier listener; passing null turns the buttons into no-ops.
     */
    public void setShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    /**
     * The listener receives only the integer type, not the view that was tapped.
     */
    public interface OnShareListener {
        /**
         * 分享回调
         *
         * @param type 分享类型
         */
        void onShare(int type);
    }
}
