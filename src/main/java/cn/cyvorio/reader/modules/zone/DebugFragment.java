/*
 * Lets a developer switch the server environment. Four radio buttons map to environment values 1
 * to 4, and each change is written at once both to preferences under debug_env_mode and to
 * ApiRequestBuilder. The environment in effect when the view is created is saved in mode. finish
 * compares the current value against it and, when they differ, logs out and resets the scenes
 * instead of closing normally. A separate button opens a further debug scene.
 */
package cn.cyvorio.reader.modules.zone;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.account.LogoutListener;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.utils.PrefsHelper;

@Scene("scene_debug")
public class DebugFragment extends BaseSceneFragment
{
    @AttachViewId(R.id.debug_radio_group)
    private RadioGroup mRadioGroup;

    @SystemService("login_srv")
    private AccountService mLoginService;

    /**
     * The environment value when the view was created; finish compares against it to detect a
     * switch.
     */
    private int mode;

    @AttachViewId(R.id.btn_debug_jtommy)
    private Button mBtnJtommy;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("开发调试");
        return View.inflate(getActivity(), R.layout.fragment_debug, null);
    }

    @Override
    public void onViewCreatedImpl(View parent, Bundle savedInstanceState) {
        super.onViewCreatedImpl(parent, savedInstanceState);
        // The listener is attached before reInitEnvironment runs, so checking the current button
        // calls it and writes the same value back, leaving the environment unchanged.
        mRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);

        reInitEnvironment();
        // Read after reInitEnvironment, so it holds the value the listener has just rewritten.
        mode = ApiRequestBuilder.getEnvironment();
        mBtnJtommy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUIFragmentHelper().openScene("scene_debug_jtommy", (Bundle) null);
            }
        });
    }

    private void reInitEnvironment() {
        // Any value other than 1 to 4 leaves no button checked.
        switch (ApiRequestBuilder.getEnvironment()) {
            case 3:
                mRadioGroup.check(R.id.debug_radio_group_online);
                break;
            case 2:
                mRadioGroup.check(R.id.debug_radio_group_preview);
                break;
            case 4:
                mRadioGroup.check(R.id.debug_radio_group_dev);
                break;
            case 1:
                mRadioGroup.check(R.id.debug_radio_group_debug);
                break;
        }
    }

    private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Only the debug radio group is handled; any other group id falls through to the empty
            // default.
            switch (group.getId())
            {
                case R.id.debug_radio_group:
                    switch (checkedId)
                    {
                        case R.id.debug_radio_group_debug:
                            // The preference and ApiRequestBuilder are set together, so
                            // getEnvironment returns the new value at once, and that is the value
                            // finish compares against mode.
                            PrefsHelper.putInt("debug_env_mode", 1);
                            ApiRequestBuilder.setEnvironment(1);
                            break;
                        case R.id.debug_radio_group_preview:
                            PrefsHelper.putInt("debug_env_mode", 2);
                            ApiRequestBuilder.setEnvironment(2);
                            break;
                        case R.id.debug_radio_group_online:
                            PrefsHelper.putInt("debug_env_mode", 3);
                            ApiRequestBuilder.setEnvironment(3);
                            break;
                        case R.id.debug_radio_group_dev:
                            PrefsHelper.putInt("debug_env_mode", 4);
                            ApiRequestBuilder.setEnvironment(4);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // A changed environment logs the user out before leaving
    @Override
    public void finish() {
        if (mode != ApiRequestBuilder.getEnvironment()) {
            // The session belongs to the old server, so the user is logged out and, once that
            // finishes, the scenes are reset from this scene, which stays open until then.
            mLoginService.logout(new LogoutListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    getUIFragmentHelper().resetScenes(1);
                }
            });
            return;
        }
        super.finish();
    }
}
