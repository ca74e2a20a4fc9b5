/*
 * Fetches the user's evaluation status with one request and shows the level, the evaluations left
 * this week and, when set, the upgrade date. The view is set up first, then loadDefaultData starts
 * the request, which onProcess builds. onGet stores the result and RefreshData renders it. The
 * start button gets its click listener only in RefreshData, so it cannot be tapped before the data
 * exist. Tapping it starts an evaluation when attempts remain; otherwise it shows a limit message.
 */
package cn.cyvorio.reader.modules.book;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.UpgradeInfo2;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.DateUtils;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.ToastUtils;

@Scene("scene_test_guide")
public class EvaluationGuideFragment extends BaseSceneFragment implements View.OnClickListener{

    @AttachViewId(R.id.iv_back)
    ImageView mBack;
    @AttachViewId(R.id.tv_user_level)
    TextView mTvUserLevel;
    @AttachViewId(R.id.tv_guide_remain_num)
    TextView mTvRemainNum;
    @AttachViewId(R.id.tv_guide_upgrade_prompt)
    TextView mTvPrompt;
    @AttachViewId(R.id.tv_guide_upgrade_date)
    TextView mTvUpgradeDate;
    @AttachViewId(R.id.tv_guide_start_evaluation)
    TextView mTvStartEvaluation;

    /**
     * Null until the first successful response; onClick reads it only through the start button,
     * which is wired after it is set.
     */
    private UpgradeInfo2 mEvaluationGuiteInfo;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_retest_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        mBack.setOnClickListener(this);
        // None of this class's own callbacks read the type value; it only reaches the base-class
        // handlers.
        loadDefaultData(2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_guide_start_evaluation:
                // Zero or fewer remaining attempts shows a toast saying this week's evaluation
                // limit has been reached, and the screen stays open.
                if(mEvaluationGuiteInfo.restEvaluateTimes <= 0){
                    ToastUtils.showLongToast(getContext(), "本周测评次数已达上限");
                }else {
                    // Starts the evaluation through the UI helper and then closes this guide.
                    getUIFragmentHelper().startEvaluation();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
    }

    @Override
    public Response onProcess(int action, int type, Object... objs) {
        super.onProcess(action, type, objs);
        String url = ApiRequestBuilder.getEvaluationTransitionUrl();
        return new HttpTask<UpgradeInfo2>().request(url, new UpgradeInfo2());
    }

    @Override
    public void onGet(int action, int type, Response response, Object... objs) {
        super.onGet(action, type, response, objs);
        mEvaluationGuiteInfo = (UpgradeInfo2) response;
        RefreshData();
    }

    @Override
    public void onFail(int action, int type, Response response, Object... objs) {
        super.onFail(action, type, response, objs);
    }

    private void RefreshData(){
        // The listener is attached only here, after the data arrive, so onClick never sees a null
        // mEvaluationGuiteInfo.
        mTvStartEvaluation.setOnClickListener(this);
        mTvUserLevel.setText(getString(R.string.book_user_level, mEvaluationGuiteInfo.level));
        // The formatted count string goes through Html.fromHtml, so any markup in that string
        // resource is rendered.
        mTvRemainNum.setText(Html.fromHtml(getString(R.string.book_evaluation_rest_time, mEvaluationGuiteInfo.restEvaluateTimes)));
        // An upgrade time of zero or less hides both the prompt and the date; otherwise the date
        // is formatted and shown.
        if(mEvaluationGuiteInfo.upgradeTime <= 0){
            mTvPrompt.setVisibility(View.GONE);
            mTvUpgradeDate.setVisibility(View.GONE);
        }else {
            mTvPrompt.setVisibility(View.VISIBLE);
            mTvUpgradeDate.setVisibility(View.VISIBLE);
            mTvUpgradeDate.setText(DateUtils.formatDate(mEvaluationGuiteInfo.upgradeTime));
        }

    }
}
