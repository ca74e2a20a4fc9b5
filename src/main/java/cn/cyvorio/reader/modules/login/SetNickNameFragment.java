/*
 * Nickname scene shown after first login. The click handler checks for at least two trimmed
 * characters and starts the default load with the name. onProcess posts it with the common
 * parameters to set-user-info. onGet saves the returned user, notifies the scenes listed by
 * getFriendIds and closes. Sliding the scene away is turned off in onCreateImpl, so leaving goes
 * through success.
 */
package cn.cyvorio.reader.modules.login;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.LoginResult;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.FriendNotifier;
import cn.cyvorio.reader.widgets.CleanableEditText;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.pair.StringPair;
import com.solsabex.framework.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次登录设置昵称：set-user-info 成功后保存用户，并通知首页（检查升级）与阅读计划列表（刷新）。
 */
@Scene("scene_set_nick_name")
public class SetNickNameFragment extends BaseSceneFragment {

    @AttachViewId(R.id.set_nick_name_edit)
    private CleanableEditText mNickNameEdit;

    @AttachViewId(R.id.tv_next)
    private TextView mNext;

    @SystemService("login_srv")
    private AccountService mLoginService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Done in onCreateImpl, before the view is built.
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle args) {
        return View.inflate(getContext(), R.layout.layout_set_nick_name, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mNickNameEdit.setHint("你的名字");
        mNickNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        mNickNameEdit.setMaxLength(10);
        mNickNameEdit.addInputChangeListener(new CleanableEditText.InputChangeListener());
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is counted after trimming: " a " counts as 1 and is rejected, while input
                // is capped at 10 by setMaxLength above.
                if (mNickNameEdit.getText().trim().length() < 2) {
                    ToastUtils.showShortToast(getContext(), "至少2个字符");
                    return;
                }
                // The trimmed name travels as params[0], which onProcess reads by position.
                loadDefaultData(2, mNickNameEdit.getText().trim());
            }
        });
    }

    @Override
    public Response onProcess(int action, int type, Object... params) {
        // Common parameters go first, then the nickname field.
        List<StringPair> pairs = new ArrayList<>();
        pairs.addAll(ApiRequestBuilder.getCommonParams());
        pairs.add(new StringPair("nickname", (String) params[0]));
        return new HttpTask<LoginResult>().post(ApiRequestBuilder.getSetUserInfoUrl(), null, pairs, new LoginResult());
    }

    @Override
    public void onGet(int action, int type, Response response, Object... params) {
        super.onGet(action, type, response, params);
        // The user is saved before the notification and finish(), so it is stored by the time the
        // friend scenes are told.
        mLoginService.saveUser(((LoginResult) response).user);
        FriendNotifier.notifySetUserInfoFinished(this);
        finish();
    }

    @Override
    public void onFail(int action, int type, Response response, Object... params) {
        // Only error code "10002" is handled here: the content comes back with the server's
        // message and the scene stays open. A null response or any other code goes to
        // super.onFail.
        if (response != null && "10002".equals(response.getErrorCode())) {
            showContent();
            ToastUtils.showShortToast(getContext(), response.getErrorMessage());
            return;
        }
        super.onFail(action, type, response, params);
    }

    @Override
    public String[] getFriendIds(Bundle data) {
        // The scenes this fragment names as friends; the file comment ties them to the upgrade
        // check and the plan list refresh.
        return new String[]{"scene_main", "scene_readingPlanList"};
    }
}
