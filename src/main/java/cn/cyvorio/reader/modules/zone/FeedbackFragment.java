/*
 * Lets the user type a feedback message. A counter shows the message length against 140, and the
 * title-bar submit action is enabled only while the text is non-empty. Submit logs an analytics
 * event, hides the keyboard and calls loadDefaultData(1). onProcess then sends the text inside the
 * feedback URL, and onGet notifies through FriendNotifier and closes the scene. On failure, the
 * content comes back with a toast.
 */
package cn.cyvorio.reader.modules.zone;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.FriendNotifier;
import cn.cyvorio.reader.stats.AnalyticsUtil;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.cyvorio.base.util.BaseHelper;

@Scene("scene_feedback")
public class FeedbackFragment extends BaseSceneFragment {

    private EditText mFeedbackEdt;
    private TextView mRemainText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Resize mode makes the window's content area shrink when the keyboard opens, instead of
        // panning it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("意见反馈");
        return View.inflate(getActivity(), R.layout.fragment_feedback, null);
    }

    @Override
    public void onViewCreatedImpl(View parent, Bundle savedInstanceState) {
        super.onViewCreatedImpl(parent, savedInstanceState);
        mRemainText = (TextView) parent.findViewById(R.id.feedback_remain_text);
        mFeedbackEdt = (EditText) parent.findViewById(R.id.feedback_message_edt);
        mFeedbackEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mFeedbackEdt.getText().toString())) {
                    changeState(false);
                } else {
                    changeState(true);
                }
                // The counter only displays the length, so 12 characters shows 12/140; nothing
                // here stops input beyond 140.
                int cnt = s.toString().length();
                mRemainText.setText(cnt + "/" + "140");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Submit starts disabled because the field is empty when the view is created.
        getUIFragmentHelper().getTitleBar().setTitleMoreEnable(false);
        getUIFragmentHelper().getTitleBar().setRightTextColor(Color.parseColor("#b76d26"));
        getUIFragmentHelper().getTitleBar().setRightText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid rejects only empty text, so feedback made only of spaces is still
                // submitted.
                if (isValid()) {
                    AnalyticsUtil.onEvent("b_feedback_submit");
                    BaseHelper.hideSoftInput(getActivity());
                    loadDefaultData(1);
                }
            }
        });
    }

    @Override
    public Response onProcess(int action, int flag, Object... values) {
        // The message goes into the URL built by ApiRequestBuilder and is sent with request, not
        // as POST parameters.
        String url = ApiRequestBuilder.getFeedbackUrl(mFeedbackEdt.getText().toString());
        return new HttpTask<Response>().request(url, new Response());
    }

    @Override
    public void onGet(int action, int flag, Response response) {
        super.onGet(action, flag, response);
        // Friends are notified before finish closes this scene.
        FriendNotifier.notifyFeedbackSuccess(this);
        finish();
    }

    @Override
    public void onFail(int action, int flag, Response error) {
        super.onFail(action, flag, error);
        showContent();
        Toast.makeText(getActivity(), "反馈失败", Toast.LENGTH_SHORT).show();
    }

    private boolean isValid() {
        return !mFeedbackEdt.getText().toString().equals("");
    }

    private void changeState(boolean enabled) {
        getUIFragmentHelper().getTitleBar().setTitleMoreEnable(enabled);
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[]{"scene_setting"};
    }
}
