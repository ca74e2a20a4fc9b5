/*
 * Shows the welcome scene "scene_welcome_login" with sliding turned off, and a tap on its single
 * text view switches the fragment helper to page 0. When it is started with the boolean argument
 * "app_key_is_login_out" set, it opens "scene_multi_login" right away. The back key uses a
 * two-press exit: the first press shows a toast and sets mExitMode for 2000 ms, and a second press
 * inside that window calls the app's onExit and finishes the activity.
 */
package cn.cyvorio.reader.modules.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyvorio.reader.App;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MainThreadUtils;

@Scene("scene_welcome_login")
public class WelcomeLoginFragment extends BaseSceneFragment {

    @AttachViewId(R.id.tv_regist_login)
    private TextView mRegistOrLogin;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_welcome_login, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRegistOrLogin.setOnClickListener(mOnclickListener);

        Bundle bundle = getArguments() ;
        // A missing arguments bundle counts as not logged out, so an ordinary start stays on this
        // screen.
        boolean isLoginOut = bundle != null ? bundle.getBoolean("app_key_is_login_out",false) : false;
        if(isLoginOut){
            getUIFragmentHelper().showScene("scene_multi_login", null);
        }
    }

    /**
     * Set by a first back press and cleared by a posted task 2000 ms later; while it is true, the
     * next back press exits.
     */
    private boolean mExitMode = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: presses at 0 ms and 1500 ms exit the app. Presses at 0 ms and 2500 ms show
            // the toast again, because the reset ran at 2000 ms.
            if (mExitMode) {
                ((App) BaseApp.getContext()).onExit();
                getActivity().finish();
            } else {
                // The toast is skipped while the activity is finishing, but the exit window is
                // still armed.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();
                }
                mExitMode = true;
                MainThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mExitMode = false;
                    }
                }, 2000);
            }
            // The back key-down is consumed in both branches; other keys and the back key-up
            // return false, so this fragment leaves them unhandled.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        if (TextUtils.equals(action, "action_back_to_welcome")) {
        }
    }


    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_regist_login:
                    getUIFragmentHelper().switchPage(0);
                    break;
            }
        }
    };

}
