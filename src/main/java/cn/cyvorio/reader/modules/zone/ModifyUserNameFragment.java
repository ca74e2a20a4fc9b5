/*
 * Edits the user's display name. The field is pre-filled from the cached UserInfo. Tapping the
 * confirm menu item hides the keyboard and starts a framework load via loadDefaultData(1).
 * onProcess posts the new name to the profile-modify endpoint and, on success, writes it into the
 * cached UserInfo. onGet then notifies friend screens, shows a success toast and closes the
 * screen, while onFail maps the error code to a toast.
 */
package cn.cyvorio.reader.modules.zone;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.LoginResult;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.utils.FriendNotifier;
import cn.cyvorio.reader.widgets.CleanableEditText;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.widget.menu.MenuItem;
import com.solsabex.framework.pair.StringPair;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.utils.MainThreadUtils;
import com.cyvorio.base.util.BaseHelper;

import java.util.ArrayList;
import java.util.List;

@Scene("scene_modify_user_name")
public class ModifyUserNameFragment extends BaseSceneFragment {

	/**
	 * CleanableEditText wraps an EditText. Its getText() string is used both for the request and
	 * for updating the cache.
	 */
	@AttachViewId(R.id.modify_username_usernameEdt)
	private CleanableEditText mUserNameEdt;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		// Allows the screen to be closed by swiping.
		setSlideable(true);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getUIFragmentHelper().getTitleBar().setTitle("修改姓名");
		return View.inflate(getActivity(), R.layout.layout_modify_username, null);
	}

	@Override
	public List<MenuItem> getMenuItems() {
		List<MenuItem> titles = new ArrayList<>();
		// A single confirm icon with id 0 and an empty title. onMenuItemClick does not check the
		// id, so any menu item submits.
		titles.add(new MenuItem(0, R.drawable.title_bar_confirm, ""));
		return titles;
	}

	@Override
	public void onMenuItemClick(MenuItem menu) {
		super.onMenuItemClick(menu);
		// The keyboard is hidden before the load starts. The load ends in onGet on success or
		// onFail otherwise.
		BaseHelper.hideSoftInput(getActivity());
		loadDefaultData(1);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		final UserInfo userInfo = AppUtils.getUserInfo();
		// When no user is cached, the field is left unconfigured, with no text, no hint and no
		// length limit.
		if (userInfo != null) {
			mUserNameEdt.getEditText().setText(userInfo.userName);
			mUserNameEdt.setHint("你的名字");
			// Limits the name to 10 characters.
			mUserNameEdt.setMaxLength(10);
			mUserNameEdt.setPadding(BaseHelper.dpToPxByAppContext(10.0F), 0, 0, 0);
			mUserNameEdt.setInputType(InputType.TYPE_CLASS_TEXT);
			mUserNameEdt.setInputListener(new CleanableEditText.InputListener());
			mUserNameEdt.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String userName = mUserNameEdt.getText();
					if (!TextUtils.isEmpty(userName) && !userName.equals(userInfo.userName) && userName.length() > 1) {
						
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}

	@Override
	public Response onProcess(int action, int type, Object... objects) {
		String url = ApiRequestBuilder.getProfileModifyUrl();
		List<StringPair> params = new ArrayList<>();
		// The only parameter is "data", built from the key "userName" and the field's text at the
		// moment the request runs.
		params.add(new StringPair("data", ApiRequestBuilder.buildModifyInfoJson("userName", mUserNameEdt.getText())));
		HttpTask<LoginResult> task = new HttpTask<>();
		// The reply is parsed into a LoginResult, and isSuccess() decides whether the cache is
		// updated.
		LoginResult baseResp = task.post(url, null, params, new LoginResult());
		if (baseResp.isSuccess()) {
			// The cache changes only on success. It is updated here, before onGet runs, so screens
			// notified afterwards read the new name from AppUtils.getUserInfo().
			AppUtils.getUserInfo().userName = mUserNameEdt.getText();
		}
		return baseResp;
	}

	@Override
	public void onGet(int action, int type, Response result) {
		super.onGet(action, type, result);
		// Notifying before finish() lets friend screens refresh with the new name.
		FriendNotifier.notifyUserInfoChanged(this);
		MainThreadUtils.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), "用户名修改成功", Toast.LENGTH_SHORT).show();
			}
		});
		finish();
	}


	@Override
	public void onFail(int action, int type, Response response) {
		// Does nothing once the activity is gone or finishing, so no UI is touched on a closing
		// screen.
		if (getActivity() == null || getActivity().isFinishing()) return;
		showContent();
		// Error code "10002" shows the "name unavailable" toast. Any other code shows a generic
		// "modify failed" toast.
		if (response.getErrorCode().equals("10002")) {
			MainThreadUtils.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "姓名不可用", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			MainThreadUtils.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// Also hides the keyboard when the view is torn down, for example after a swipe close.
		BaseHelper.hideSoftInput(getActivity());
	}

	@Override
	public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
		// This screen declares no friend fragment classes.
		return new Class[0];
	}
}
