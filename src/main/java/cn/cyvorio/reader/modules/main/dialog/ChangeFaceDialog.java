/*
 * Presents a two-choice dialog with a title and two buttons whose labels and actions come from the
 * caller. onCreateView binds the inherited title, cancel and confirm fields and makes a tap on the
 * root layout dismiss the dialog. setContent then writes text and listeners onto those fields, so
 * it has to be called after the view is created.
 */
package cn.cyvorio.reader.modules.main.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.widgets.BaseDialog;

public class ChangeFaceDialog extends BaseDialog {

	private boolean backKeyBlocked;
	private View rootLayout;

	@Override
	public View onCreateView() {
		View view = View.inflate(getActivityIn(), R.layout.dialog_change_face, null);
		mTitleTxtView = (TextView) view.findViewById(R.id.tv_change_face_title);
		mCancelBtn = (TextView) view.findViewById(R.id.tv_camera);
		mConfirmBtn = (TextView) view.findViewById(R.id.tv_photo);
		rootLayout = view.findViewById(R.id.root_layout);
		// Any tap that no clickable child consumes reaches the root layout and dismisses the
		// dialog; the two buttons handle their own clicks through the listeners set in setContent.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return view;
	}

	public void setBackKeyBlocked(boolean backKeyBlocked) {
		this.backKeyBlocked = backKeyBlocked;
	}

	/**
	 * leftText goes on mCancelBtn, the left listener, and rightText goes on mConfirmBtn, the
	 * right listener.
	 */
	public void setContent(final String title, final String leftText, final String rightText,
						   final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
		mTitleTxtView.setText(title);
		mCancelBtn.setText(leftText);
		mConfirmBtn.setText(rightText);
		mCancelBtn.setOnClickListener(leftListener);
		mConfirmBtn.setOnClickListener(rightListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 阻止返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyBlocked) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
