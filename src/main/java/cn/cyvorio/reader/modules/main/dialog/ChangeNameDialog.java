/*
 * Lets the user edit a display name shown next to their avatar, limiting which characters can be
 * typed and checking the length. onCreateView binds the title, avatar, name field and both
 * buttons, and makes taps on the root layout dismiss the dialog. setContent, called after that,
 * loads the avatar, fills the field and attaches a character filter plus a watcher that rechecks
 * the length on every edit. The caller reads the result through getInputName, which yields the
 * trimmed name, or an empty string when the check fails.
 */
package cn.cyvorio.reader.modules.main.dialog;

import android.text.Editable;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ToastHelper;
import cn.cyvorio.reader.widgets.BaseDialog;

import com.solsabex.framework.image.loader.target.ImageViewTarget2;
import com.solsabex.framework.utils.ImageLoader;

public class ChangeNameDialog extends BaseDialog {

	private boolean backKeyBlocked;
	private ImageView avatarView;
	private EditText nameInput;
	private View rootLayout;

	@Override
	public View onCreateView() {
		View view = View.inflate(getActivityIn(), R.layout.dialog_change_name, null);
		mTitleTxtView = (TextView) view.findViewById(R.id.tv_change_name_title);
		avatarView = (ImageView) view.findViewById(R.id.iv_user_face);
		nameInput = (EditText) view.findViewById(R.id.ed_user_name);
		mCancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
		mConfirmBtn = (TextView) view.findViewById(R.id.btn_ok);

		rootLayout = view.findViewById(R.id.root_layout);
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return view;
	}


	/**
	 * Runs the same length check as the watcher, so a too-short name also shows the toast here; an
	 * empty return is how the caller learns that validation failed.
	 */
	public String getInputName() {
		return validateName(nameInput.getText().toString(), nameInput) ? nameInput.getText().toString().trim() : "";
	}

	public void setBackKeyBlocked(boolean backKeyBlocked) {
		this.backKeyBlocked = backKeyBlocked;
	}

	public TextView getConfirmButton(){
		return mConfirmBtn;
	}

	public void setContent(final String title, final String leftText, final String rightText, final String faceUrl, final String name,
						   final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
		mTitleTxtView.setText(title);
		mConfirmBtn.setText(rightText);
		mCancelBtn.setOnClickListener(leftListener);
		mConfirmBtn.setOnClickListener(rightListener);
		// Loads the avatar asynchronously into the image view, with user_default_icon passed as
		// the default drawable.
		ImageLoader.getInstance().displayInto(faceUrl, new ImageViewTarget2(avatarView), R.drawable.user_default_icon);
		nameInput.setText(name);
		// Existing filters on the field are kept and the username filter is added after them; each
		// call to setContent adds one more filter and one more text watcher.
		UsernameFilter filter = new UsernameFilter();
		InputFilter[] filters = nameInput.getFilters();
		if (filters != null) {
			InputFilter[] inputFilters = new InputFilter[filters.length+1];
			for (int i = 0; i < filters.length; i++) {
				inputFilters[i] = filters[i];
			}
			inputFilters[filters.length] = filter;
			nameInput.setFilters(inputFilters);
		} else {
			nameInput.setFilters(new InputFilter[]{filter});
		}
		// name must be non-null here; its length puts the cursor after the last character.
		nameInput.setSelection(name.length());
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				validateName(nameInput.getText().toString(), nameInput);
			}
		});
		nameInput.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 阻止返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyBlocked) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the length is checked: null or fewer than 2 characters fails and shows a toast, and
	 * anything longer passes.
	 */
	private boolean validateName(String userName, View view){
		boolean isSuccess = true;
		if (userName == null || userName.length() < 2) {
			ToastHelper.show("至少2个字符");
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Restricts typed characters to underscore, ASCII letters, digits and the CJK ideograph range
	 * U+4E00 to U+9FA5. LoginFilter drops each character for which isAllowed is false, so typing
	 * "a-b" leaves "ab".
	 */
	public static class UsernameFilter extends LoginFilter.UsernameFilterGeneric {

		private String mAllowCharacter  = "[_A-Za-z0-9\u4e00-\u9fa5]";
		@Override
		public boolean isAllowed(char c) {
			// Each char is turned into a one-character string and matched against the class; any
			// char outside it, including either half of a surrogate pair such as an emoji, fails.
			return (c + "").matches(mAllowCharacter);
		}
	}



}
