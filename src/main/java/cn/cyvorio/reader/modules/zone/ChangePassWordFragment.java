/*
 * Lets a logged-in user change their password using three fields: the current password, the new
 * password and the new password repeated. A shared TextWatcher enables the title-bar save item
 * only while all three fields hold text. Tapping save runs isValid, whose checks show a toast or
 * dialog when they fail. If they pass, loadDefaultData(1) leads to onProcess, which posts the
 * current and new password. onGet then stores any returned user through the account service, shows
 * a success toast and closes the scene, while onFail brings the content back and shows the
 * server's error message.
 */
package cn.cyvorio.reader.modules.zone;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.fragment.CommonDialog;
import cn.cyvorio.reader.base.model.LoginResult;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.DialogHelper;
import cn.cyvorio.reader.scale.ViewScaler;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.widgets.AppTitleBar;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.CleanableEditText;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.widget.menu.MenuItem;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.pair.StringPair;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.MainThreadUtils;
import com.cyvorio.base.util.BaseHelper;

import java.util.ArrayList;
import java.util.List;

@Scene("scene_change_password")
public class ChangePassWordFragment extends BaseSceneFragment implements View.OnClickListener{

	@AttachViewId(R.id.ed_origin_password)
	CleanableEditText mOriginPassword;

	@AttachViewId(R.id.ed_new_password)
	CleanableEditText mNewPassword;

	@AttachViewId(R.id.ed_new_password_again)
	CleanableEditText mNewPasswordAgain;

	/**
	 * Kept so that an earlier mismatch dialog can be dismissed before a new one is shown.
	 */
	private CommonDialog mTipsDialog;

	@SystemService("login_srv")
	private AccountService mLoginService;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getTitleBar().setTitle("修改密码");
		((AppTitleBar) getTitleBar()).setMenuTextColor(Color.parseColor("#88ffffff"));
		return mInflater.inflate(R.layout.fragment_change_password, null, false);
	}

	@Override
	public void onViewCreatedImpl(View parent, Bundle savedInstanceState) {
		super.onViewCreatedImpl(parent, savedInstanceState);
		// All three fields get the same 40 dp left and 10 dp right padding, converted to pixels
		// with the app context.
		mOriginPassword.setPadding(BaseHelper.dpToPxByAppContext(40), 0, BaseHelper.dpToPxByAppContext(10), 0);
		mNewPassword.setPadding(BaseHelper.dpToPxByAppContext(40), 0, BaseHelper.dpToPxByAppContext(10), 0);
		mNewPasswordAgain.setPadding(BaseHelper.dpToPxByAppContext(40), 0, BaseHelper.dpToPxByAppContext(10), 0);

		// Each field is given the same 62-character set of ASCII letters and digits through
		// setDigist, plus a password input type.
		mOriginPassword.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
		mOriginPassword.addTextChangedListener(mTextWatcher);
		mOriginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mOriginPassword.setHint("请输入原密码");
		mOriginPassword.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
		mNewPassword.addTextChangedListener(mTextWatcher);
		mNewPassword.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
		mNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mNewPassword.setHint("请输入6位以上新密码");
		// Only the two new-password fields are capped at 20 characters; the current-password field
		// has no cap set here.
		mNewPassword.setMaxLength(20);
		mNewPassword.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

		mNewPasswordAgain.addTextChangedListener(mTextWatcher);
		mNewPasswordAgain.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
		mNewPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mNewPasswordAgain.setHint("请输入新密码");
		mNewPasswordAgain.setMaxLength(20);
		// The last field uses Done while the first two use Next, so the keyboard action moves
		// through the fields in order and ends on the repeat field.
		mNewPasswordAgain.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Save starts disabled because every field is empty when the view is created.
		changeState(false);
	}

	/**
	 * Shared by all three fields. It rereads every field on each change instead of using the
	 * changed text, so editing any one field updates the state from all three.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String originPassword = mOriginPassword.getText().toString();
			String newPassword = mNewPassword.getText().toString();
			String newPasswordAgain = mNewPasswordAgain.getText().toString();
			// Only emptiness is checked here; length and the match between the new fields are
			// checked later by isValid when save is tapped.
			if (TextUtils.isEmpty(originPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordAgain)) {
				changeState(false);
			} else {
				changeState(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};


	@Override
	public List<MenuItem> getMenuItems() {
		List<MenuItem> menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(0, "保存"));
		return menuItems;
	}


	@Override
	public void onMenuItemClick(MenuItem item) {
		super.onMenuItemClick(item);
		BaseHelper.hideSoftInput(getActivity());
		if (isValid()) {
			BaseHelper.hideSoftInput(getActivity());
			loadDefaultData(1);
		}
	}

	/**
	 * Sets the enabled state and the menu text colour together, so the colour always matches
	 * whether save can be tapped.
	 */
	private void changeState(boolean enabled) {
		getUIFragmentHelper().getTitleBar().setTitleMoreEnable(enabled);
		((AppTitleBar) getTitleBar()).setMenuTextColor(enabled ? Color.parseColor("#b76d26") : Color.parseColor("#88ffffff"));
	}

	@Override
	public Response onProcess(int action, int flag, Object... values) {
		super.onProcess(action, flag, values);
		String url = ApiRequestBuilder.getChangePasswordUrl();
		ArrayList<StringPair> params = new ArrayList<StringPair>();
		params.addAll(ApiRequestBuilder.getCommonParams());
		// Both passwords are trimmed before sending. The repeat field is never sent; it is only
		// compared in isEquals.
		params.add(new StringPair("password", mOriginPassword.getText().toString().trim()));
		params.add(new StringPair("newPassword", mNewPassword.getText().toString().trim()));
		return new HttpTask<LoginResult>().post(url, null, params, new LoginResult());
	}

	@Override
	public void onGet(int action, int flag, Response response) {
		super.onGet(action, flag, response);
		LoginResult result = (LoginResult) response;
		AccountService loginService = (AccountService) getSystemService("login_srv");
		// The user is saved only when the response carries one, but the success toast and finish
		// happen either way.
		if (result.user != null) {
			loginService.saveUser(result.user);
		}
		ToastUtils.showLongToast(getContext(), "密码修改成功");
		finish();
	}

	@Override
	public void onFail(int action, int flag, Response error) {
		// showContent brings the content view back after the failed request, so the fields can be
		// edited again.
		showContent();
		ToastUtils.showLongToast(getActivity(), error.getErrorMessage());
	}

	private boolean isValid() {
		// The && chain stops at the first failing check, so each save shows at most one message.
		// For example, an empty current password gives the empty-password toast, and the
		// new-password fields are not checked at all.
		return !isNull(mOriginPassword.getEditText()) && isLengthValid(mOriginPassword.getEditText()) &&
				!isNull(mNewPassword.getEditText()) && isLengthValid(mNewPassword.getEditText()) &&
				!isNull(mNewPasswordAgain.getEditText()) && isLengthValid(mNewPasswordAgain.getEditText()) &&
				isEquals(mNewPassword.getEditText(), mNewPasswordAgain.getEditText());
	}

	/**
	 * Returns true for empty text. The keyboard and toast go through MainThreadUtils.post, so the
	 * boolean is returned before they appear.
	 */
	private boolean isNull(final EditText editText) {
		final String password = editText.getText().toString();
		if (password.equals("")) {
			MainThreadUtils.post(new Runnable() {
				@Override
				public void run() {
					ViewScaler.showKeyboard(editText);
					Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
				}
			});
			return true;
		}
		return false;
	}

	private boolean isLengthValid(final EditText editText) {
		final String password = editText.getText().toString();
		// Six characters is the lower bound, so a 5-character entry fails here. The 20-character
		// upper bound comes only from setMaxLength on the new-password fields.
		if (password.length() < 6) {
			MainThreadUtils.post(new Runnable() {
				@Override
				public void run() {
					ViewScaler.showKeyboard(editText);
					Toast.makeText(getActivity(), "密码为6-20位字母数字组合", Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
		return true;
	}

	private boolean isEquals(EditText psd1, EditText psd2) {
		boolean equal = psd1.getText().toString().equals(psd2.getText().toString());
		if (!equal) {
			MainThreadUtils.post(new Runnable() {
				@Override
				public void run() {
					// An earlier mismatch dialog that is still shown is dismissed first, so
					// repeated saves do not stack dialogs.
					if (mTipsDialog != null && mTipsDialog.isShown()) {
						mTipsDialog.dismiss();
					}
					mTipsDialog = DialogHelper.showMessageDialog(getActivity(), "提示", "确认", "", "两次输入密码不一致，请重新输入", new DialogHelper.OnDialogButtonListener() {
						@Override
						public void onButtonClick(BaseDialog dialog, int which) {
							dialog.dismiss();
						}
					});
					// The dialog is shown against this fragment only when the helper has not
					// already shown it.
					if (!mTipsDialog.isShown()) {
						mTipsDialog.show(ChangePassWordFragment.this);
					}
				}
			});
			return false;
		}
		return true;
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		BaseHelper.hideSoftInput(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}
}
