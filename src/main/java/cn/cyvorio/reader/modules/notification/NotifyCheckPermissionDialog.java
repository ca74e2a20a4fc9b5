/*
 * Asks the user to turn on push notifications, offering a cancel button and a button that opens
 * this app's system settings page. The message and type are read from the fragment arguments when
 * the view is created. The type is folded into the analytics event names for the show, open and
 * cancel actions, and an empty message falls back to a built-in default text.
 */
package cn.cyvorio.reader.modules.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.QueueDialog;
import cn.cyvorio.reader.stats.AnalyticsUtil;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;

@Scene("scene_notifyCheckPermissionDialog")
public class NotifyCheckPermissionDialog extends QueueDialog {

    @AttachViewId(R.id.tv_cancel)
    TextView mTvCancel;

    @AttachViewId(R.id.tv_setting)
    TextView mTvSetting;

    @AttachViewId(R.id.tv_message)
    TextView mTvMessage;

    private String mMessage;
    private String mType;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.layout_notify_dialog, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // These reads overwrite anything previously passed to setMessage or setType, so the
        // arguments must carry the values the dialog should use.
        mMessage = getArguments().getString("message");
        mType = getArguments().getString("type");
        AnalyticsUtil.onEvent("p_pushAuthority_" + mType + "_show");
        mTvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.onEvent("b_pushAuthority_" + mType + "_open");
                toSetting();
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.onEvent("b_pushAuthority_" + mType + "_cancel");
                dismiss();
            }
        });

        // An empty or null message falls back to the fixed default text.
        if (TextUtils.isEmpty(mMessage)) {
            mTvMessage.setText("让小象带你去阅读吧！");
        } else {
            mTvMessage.setText(mMessage);
        }
    }

    private void toSetting() {
        Intent intent = new Intent();
        // NEW_TASK, the details-settings action and a package URI together open the system
        // app-info screen for this package, where notifications can be switched on.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(intent);
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setType(String type) {
        mType = type;
    }
}
