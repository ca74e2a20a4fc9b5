/*
 * Shows the About scene. The installed version name is filled in at once, and the about info is
 * fetched over HTTP when the view is created. loadDefaultData(1) leads to onProcess, which builds
 * the request. onGet then keeps the AboutInfo and calls RefreshData to show the phone number and
 * attach the row click listeners. Tapping the phone row dials the fetched number, and while Logger
 * is enabled, quick taps on the debug view open the debug scene.
 */
package cn.cyvorio.reader.modules.zone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.AboutInfo;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.VersionUtils;

@Scene("scene_about")
public class AboutFragment extends BaseSceneFragment implements View.OnClickListener{
	@AttachViewId(R.id.tv_version_number)
	TextView mTvVersionNumber;
	@AttachViewId(R.id.view_debug)
	View mDebugView;

	@AttachViewId(R.id.rl_service_layout)
	View mServiceLayout;
	@AttachViewId(R.id.rl_phone_layout)
	View mPhoneLayout;
	@AttachViewId(R.id.tv_phone)
	TextView mPhone;
	/**
	 * Null until onGet runs; openCallPhone checks for null before reading the phone field.
	 */
	private AboutInfo mAboutInfo;

	/**
	 * Tap counter and time of the previous tap, used only by onBlankClick.
	 */
	private int mClickCnt = 0;
	private long mLastClickTs;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getTitleBar().setTitle(getString(R.string.app_name));
		return mInflater.inflate(R.layout.fragment_about, null, false);
	}

	@Override
	public void onViewCreatedImpl(View parent, Bundle savedInstanceState) {
		super.onViewCreatedImpl(parent, savedInstanceState);
		initView();
		// Starts the about-info request, which onProcess builds and onGet receives.
		loadDefaultData(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_debug:
				// Taps on the debug view are counted only while Logger reports logging as enabled;
				// otherwise they do nothing.
				if (Logger.isEnabled()) {
					onBlankClick();
				}
			    break;
			case R.id.rl_phone_layout:
				openCallPhone();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPreAction(int action, int flag) {
		super.onPreAction(action, flag);
	}

	@Override
	public Response onProcess(int action, int flag, Object... values) {
		super.onProcess(action, flag, values);
		String url = ApiRequestBuilder.getAboutInfoUrl();
		return new HttpTask<AboutInfo>().request(url, new AboutInfo());
	}

	@Override
	public void onGet(int action, int flag, Response response, Object... values) {
		super.onGet(action, flag, response, values);
		mAboutInfo = (AboutInfo) response;
		RefreshData();
	}

	@Override
	public void onFail(int action, int flag, Response error, Object... values) {
		super.onFail(action, flag, error, values);
	}

	private void initView() {
		mDebugView.setOnClickListener(this);
		mTvVersionNumber.setText("V" + VersionUtils.getVersionName(getActivity()));
	}

	/**
	 * The phone and service rows get their click listeners only here, so tapping them before the
	 * about info arrives does nothing.
	 */
	private void RefreshData()
	{
		mPhone.setText(mAboutInfo.phone);

		mServiceLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);

	}

	// Five taps, each within a second of the previous one, open the debug scene
	private void onBlankClick() {
		// Trace: taps at 0, 0.4, 0.8, 1.2 and 1.6 s give counts 1 to 5 and open the scene. A tap
		// 1.5 s after the previous one sets the count to 0, so that tap is not counted and the
		// next tap starts again at 1.
		if (mClickCnt == 0) {
			mClickCnt = 1;
		} else if (System.currentTimeMillis() - mLastClickTs < 1000) {
			mClickCnt++;
		} else {
			mClickCnt = 0;
		}

		mLastClickTs = System.currentTimeMillis();

		// The count is cleared before opening, so coming back to this scene starts again from
		// zero.
		if (mClickCnt >= 5) {
			mClickCnt = 0;
			ToastUtils.showLongToast(getActivity(), "开启Debug模式");
			getUIFragmentHelper().openScene("scene_debug", (Bundle) null);
		}
	}

	private void openCallPhone() {
		if (mAboutInfo != null)
		{
			// Spaces inside the number are removed as well as around it, so the tel: URI holds
			// only the number's other characters.
			String phoneString = mAboutInfo.phone.trim().replace(" ", "");
			Intent phoneIntent = new Intent();
			phoneIntent.setAction(Intent.ACTION_CALL);
			phoneIntent.setData(Uri.parse("tel:" + phoneString));
			startActivity(phoneIntent);
		}
	}
}
