/*
 * Shows the outcome of a finished book task in one of three modes set by the from_type argument: 1
 * a finished picture-book reading, 2 a section task with stars and per-question answers, 3 a level
 * exam pass or fail. onCreateImpl copies the arguments into fields. onViewCreatedImpl fills the
 * views per mode, using setData for the star animation, playSnow for particles and
 * createAnswerView for answer circles. The share listener lives from onViewCreatedImpl to
 * onDestroyImpl, and a completed share sends request 344866 through onProcess and onGet. finish
 * and onPanelClosed both notify the FragmentHost result listener.
 */
package cn.cyvorio.reader.modules.playnative;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.scale.ReaderStatHelper;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.model.EvaluateData;
import cn.cyvorio.reader.base.model.SectionResult;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.utils.FriendNotifier;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.modules.book.BookReadFragment;
import cn.cyvorio.reader.modules.playnative.page.FragmentHost;
import cn.cyvorio.reader.modules.playnative.view.SnowFall;
import cn.cyvorio.reader.stats.AnalyticsUtil;
import cn.sharesdk.framework.Platform;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.DisplayUtils;
import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;

import java.util.HashMap;

@Scene("scene_task_result")
public class BookTaskResultFragment extends BaseSceneFragment implements View.OnClickListener, FragmentHost {

    /**
     * Argument key for the mode that onViewCreatedImpl and getFriendIds switch on. When a bundle
     * exists but lacks this key, the mode reads as 0 and matches no case.
     */
    public static final String SKIP_FROM_TYPE = "SKIP_FROM_TYPE";

    /**
     * Injected through the annotation. Its notifier holds mShareListener only between
     * onViewCreatedImpl and onDestroyImpl.
     */
    @SystemService("service_share")
    private ShareService mShareService;
    //奖励星星
    private int getStar;
    /**
     * Book type from the arguments; it is only passed on to openBookSection when another section
     * is opened.
     */
    private int bookType;
    //初始化星星
    private int mCurrrentStar;

    /**
     * Fields marked AttachViewId are bound to ids in the inflated layout and are used from
     * onViewCreatedImpl onward.
     */
    @AttachViewId(R.id.iv_graded_task_result_buke)
    private ImageView mIvBuke;
    @AttachViewId(R.id.tv_graded_task_result_desc)
    private TextView mTvDesc;
    @AttachViewId(R.id.tv_desc_text)
    private TextView mTvAbilityDesc;
    @AttachViewId(R.id.iv_back)
    private ImageView mBack;
    /**
     * Taken from the result's evaluateResult in onCreateImpl; createAnswerView and createTextView
     * read its questions.
     */
    private EvaluateData mOnlineQuestionIf;
    @AttachViewId(R.id.to_check_btn)
    private RelativeLayout mCheckBtn;
    @AttachViewId(R.id.show_result)
    private LinearLayout mLlShowResult;
    @AttachViewId(R.id.read_result)
    private RelativeLayout mReadResult;
    @AttachViewId(R.id.tv_task_result)
    private TextView mToNextBtn;
    @AttachViewId(R.id.tv_task_share)
    private TextView mShareBtn;
    @AttachViewId(R.id.first_line)
    private LinearLayout mFirstLine;
    @AttachViewId(R.id.second_line)
    private LinearLayout mSecondLine;
    @AttachViewId(R.id.tv_title)
    private TextView mPageTitle;
    @AttachViewId(R.id.snow_view)
    private SnowFall mSnowView;
    /**
     * Inflated only in mode 3, for the exam result panel; a ViewStub can be inflated once.
     */
    @AttachViewId(R.id.stub_evaluation_result)
    private ViewStub mStubEvalResult;
    /**
     * Created by setData and posts the star animation steps on the main looper.
     */
    private Handler mHandler;
    private String mBookId;
    private String mSectionId;
    private SectionResult mOnlineResultInfo;
    /**
     * Stays 3 only when there are no arguments at all; with a bundle it takes the bundle's value.
     */
    private int from_type = 3;
    private BookPackage mBookInfo;

    /**
     * Set through FragmentHost and called from finish and onPanelClosed.
     */
    private FragmentHost.ResultListener mResultListener;

    /**
     * When a share tagged share_tag_unity completes, request 344866 is started with the current
     * book id.
     */
    private ShareListener mShareListener = new ShareListener("share_tag_unity") {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data, String tag) {
            loadData(344866, 2, mBookId);
        }
    };

    /**
     * Builds the share-result URL from the book id in params[0] and runs a GET. Any other task
     * type yields null.
     */
    @Override
    public Response onProcess(int taskType, int sessionType, Object... params) {
        Response response = null;
        switch (taskType) {
            case 344866:
                String url = ApiRequestBuilder.getBookShareResultUrl((String) params[0]);
                response = new HttpTask<>().doGet(url, new Response());
                break;
        }
        return response;
    }


    @Override
    public void onGet(int taskType, int sessionType, Response response, Object... params) {
        super.onGet(taskType, sessionType, response, params);
        switch (taskType) {
            case 344866:
                ToastUtils.showLongToast(getContext(), "分享成功");
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            from_type = bundle.getInt(SKIP_FROM_TYPE);
            bookType = bundle.getInt("params_book_type");
            mBookId = bundle.getString("params_book_id");
            mSectionId = bundle.getString("params_section_id");
            mBookInfo = (BookPackage) bundle.getSerializable("params_book_info");
            if (mBookId == null && mBookInfo != null) {
                mBookId = mBookInfo.bookId;
            }

            mOnlineResultInfo = (SectionResult) bundle.getSerializable("params_result_info");
            if (mOnlineResultInfo != null) {
                mOnlineQuestionIf = mOnlineResultInfo.evaluateResult;
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout attributes are not applied at this
        // point.
        return mInflater.inflate(R.layout.graded_task_result_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Added here and removed in onDestroyImpl, so only shares completed while this scene lives
        // send the share-result request.
        mShareService.getNotifier().addListener(mShareListener);

        ReaderStatHelper.sendLog(AppUtils.buildForceInitJson(""));

        // Every branch dereferences mOnlineResultInfo or mBookInfo, so the matching arguments must
        // be present; the code after the switch also handles a missing mOnlineResultInfo.
        switch (from_type) {
            // Picture-book mode. Its stored keys are prefix + bookId + user name, and commit
            // writes each removal synchronously. Related scenes are told to refresh the book index
            // and the user's level or stars.
            case 1:
                //清除上一次阅读时间和上次阅读了那一段时间
                PrefsHelper.getDefault().getPrefs().edit().remove(BookReadFragment.READ_SPEND_TIME + mBookInfo.bookId + AppUtils.getUserName()).commit();
                PrefsHelper.getDefault().getPrefs().edit().remove(BookReadFragment.READ_LAST_INDEX + mBookInfo.bookId + AppUtils.getUserName()).commit();

                FriendNotifier.notifyRefreshBookIndex(this);
                FriendNotifier.notifyUserLevelOrStarChange(this);

                mPageTitle.setText("绘本阅读");
                mCheckBtn.setVisibility(View.GONE);
                mLlShowResult.setVisibility(View.GONE);
                mReadResult.setVisibility(View.VISIBLE);

                mToNextBtn.setText("继续下一个练习");
                // A result marked as the last section just closes the scene. Otherwise it opens
                // the book's second section (index 1), which needs at least two sections. With no
                // result the second section is always opened.
                mToNextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUIFragmentHelper().playSound("music/science_click.mp3", false);
                        if (mOnlineResultInfo != null && mOnlineResultInfo.isMaxSectionId) {
                            finish();
                        } else {
                            getUIFragmentHelper().openBookSection(mBookInfo.bookId, mBookInfo.sections.get(1).sectionId, bookType, mBookInfo);
                            finish();
                        }
                    }
                });
                // Mode 1 always animates all three stars and shows particles.
                getStar = 3;
                setData(view);
                playSnow();
                mTvDesc.setVisibility(View.VISIBLE);
                break;
            // Section task mode. A task log is sent only for a result with a prop, and the answer
            // check button and result panel are shown.
            case 2:
                FriendNotifier.notifyRefreshBookIndex(this);
                FriendNotifier.notifyUserLevelOrStarChange(this);

                if (null != mOnlineResultInfo && mOnlineResultInfo.haveProp) {
                    String logType = ReaderStatHelper.buildTaskLog(mOnlineResultInfo.taskId);
                    ReaderStatHelper.sendLog(logType);
                }

                mIvBuke.setImageResource(R.drawable.book_task_result_buke);
                mTvDesc.setVisibility(View.GONE);
                mCheckBtn.setVisibility(View.VISIBLE);
                mLlShowResult.setVisibility(View.VISIBLE);

                // The title comes from the section before nextSectionId unless this was the last
                // section. For example, nextSectionId "7" gives section "6", or "7" itself when
                // isMaxSectionId. nextSectionId must parse as an integer.
                int sectionId = Integer.parseInt(mOnlineResultInfo.nextSectionId);
                if (!mOnlineResultInfo.isMaxSectionId) sectionId -= 1;
                // Every match sets the title, so with duplicate ids the last one wins; with no
                // match the title is left as it was.
                for (BookPackage.BookSection section : mBookInfo.sections) {
                    if (section.sectionId.equals(sectionId + "")) {
                        mPageTitle.setText(section.name);
                    }
                }

                mReadResult.setVisibility(View.VISIBLE);
                // The server's star count drives both the animation length and which button action
                // applies.
                getStar = mOnlineResultInfo.stars;
                if (!TextUtils.isEmpty(mOnlineResultInfo.addAbility)) {
                    mTvAbilityDesc.setVisibility(View.VISIBLE);
                    // book_ability_up is formatted with addAbility and parsed as HTML, so the
                    // resource may carry markup.
                    mTvAbilityDesc.setText(Html.fromHtml(getString(R.string.book_ability_up, mOnlineResultInfo.addAbility)));
                }

                FriendNotifier.notifyFinishedBookTask(this);


                // The button text follows the same three-way test as the click handler below. 0
                // stars means retry, a last or optional section means return, and anything else
                // means continue.
                if (mOnlineResultInfo.stars == 0) {
                    mToNextBtn.setText("再试一次");
                } else if (mOnlineResultInfo.isMaxSectionId || mOnlineResultInfo.optionalStatus) {
                    mToNextBtn.setText("返回");
                } else {
                    mToNextBtn.setText("继续下一个练习");
                }

                mToNextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUIFragmentHelper().playSound("music/science_click.mp3", false);
                        // Retry reopens mSectionId. When mBookInfo is null, the bare mBookId is
                        // used with a null book.
                        if (mOnlineResultInfo.stars == 0) {
                            if (mBookInfo != null) {
                                getUIFragmentHelper().openBookSection(mBookInfo.bookId, mSectionId, bookType, mBookInfo);
                            } else {
                                getUIFragmentHelper().openBookSection(mBookId, mSectionId, bookType, mBookInfo);
                            }
                        } else if (mOnlineResultInfo.isMaxSectionId || mOnlineResultInfo.optionalStatus) {
                            // Returning calls notifyBackToUnityMap only for a result with a prop;
                            // all three paths then finish the scene.
                            if (mOnlineResultInfo.haveProp) {
                                FriendNotifier.notifyBackToUnityMap(BookTaskResultFragment.this);
                            }
                        } else {
                            if (mBookInfo != null) {
                                getUIFragmentHelper().openBookSection(mBookInfo.bookId, mOnlineResultInfo.nextSectionId, bookType, mBookInfo);
                            } else {
                                getUIFragmentHelper().openBookSection(mBookId, mOnlineResultInfo.nextSectionId, bookType, mBookInfo);
                            }
                        }
                        finish();
                    }
                });
                setData(view);

                // Particles play only for three or more stars, while any star count still
                // animates.
                if (mOnlineResultInfo.stars >= 3) {
                    playSnow();
                }

                // Answer circles are filled only in mode 2.
                createAnswerView();
                break;
            // Exam mode. A pass offers level currentLevel + 1, so passing level 2 offers level 3,
            // and shows success art with particles. A fail shows the fail texts and a back label.
            case 3:
                FriendNotifier.notifyUserLevelOrStarChange(this);
                mPageTitle.setText("");

                View evalView = mStubEvalResult.inflate();
                TextView title = evalView.findViewById(R.id.tv_result_desc);
                TextView showResultTexg = evalView.findViewById(R.id.tv_result_show);
                TextView suggest = evalView.findViewById(R.id.tv_result_suggest);
                ImageView buckeId = evalView.findViewById(R.id.iv_result_buke);

                mReadResult.setVisibility(View.GONE);

                if (mOnlineResultInfo.isPass) {
                    mToNextBtn.setText(getString(R.string.task_result_upgrade_next_lv, mOnlineResultInfo.currentLevel + 1));
                    title.setText(getString(R.string.task_result_pass_upgrade_exam, mOnlineResultInfo.currentLevel));
                    showResultTexg.setTextColor(getResources().getColor(R.color.color_3b8eff));
                    showResultTexg.setText(getString(R.string.task_result_new_level_start, mOnlineResultInfo.currentLevel + 1));
                    suggest.setText(R.string.suggest_task_result_upgrade_success);
                    buckeId.setImageResource(R.drawable.graded_exam_success12);
                    playSnow();
                } else {
                    mToNextBtn.setText(R.string.task_result_back);
                    buckeId.setImageResource(R.drawable.graded_exam_fail12);
                    title.setText(R.string.task_result_show_fail);
                    showResultTexg.setText(R.string.task_result_evaluation_fail);
                    suggest.setText(R.string.suggest_task_result_upgrade_fail);
                }
                // In mode 3 the button only plays the click sound and closes the scene.
                mToNextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUIFragmentHelper().playSound("music/science_click.mp3", false);
                        finish();
                    }
                });
                break;
        }
        // Check, back and share all go to this fragment's onClick in every mode, including a
        // from_type that matched no case.
        mCheckBtn.setOnClickListener(BookTaskResultFragment.this);
        mBack.setOnClickListener(BookTaskResultFragment.this);
        mShareBtn.setOnClickListener(BookTaskResultFragment.this);

        // Without a share URL the share button is hidden and the next button is restyled with
        // btn_evaluation and color_b76d26 as the single action.
        if (mOnlineResultInfo == null || TextUtils.isEmpty(mOnlineResultInfo.shareUrl)) {
            mShareBtn.setVisibility(View.GONE);
            mToNextBtn.setBackgroundResource(R.drawable.btn_evaluation);
            mToNextBtn.setTextColor(getResources().getColor(R.color.color_b76d26));
        } else {
            mShareBtn.setVisibility(View.VISIBLE);
        }
        // 播放音效
        if (mOnlineResultInfo == null || mOnlineResultInfo.isPass || mOnlineResultInfo.stars > 0) {
            // Success sound plays when there is no result, the exam passed or any star was earned.
            // The failure sound plays only for a result with 0 stars that did not pass.
            getUIFragmentHelper().playSound("music/science_result_success.mp3", false);
        } else {
            getUIFragmentHelper().playSound("music/science_result_fail.mp3", false);
        }
    }

    /**
     * Shows stars one at a time, 400 ms apart. Each handled message sets the next star drawable,
     * increments mCurrrentStar and posts again, until mCurrrentStar reaches getStar. For getStar
     * 2, stars appear at about 400 and 800 ms, and the third message does nothing. Each call
     * replaces mHandler without resetting mCurrrentStar.
     */
    public void setData(final View view) {
        final int[] starIds = new int[]{R.id.left_star, R.id.middle_star, R.id.right_star};
        final int[] starDrawables = new int[]{R.drawable.graded_result_star_left, R.drawable.graded_result_star_middle, R.drawable.graded_result_star_right};

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (mCurrrentStar < getStar) {
                    ImageView starView = (ImageView) view.findViewById(starIds[mCurrrentStar]);
                    starView.setImageResource(starDrawables[mCurrrentStar]);
                    mCurrrentStar++;
                    mHandler.sendEmptyMessageDelayed(1, 400);
                }
            }
        };
        mHandler.sendEmptyMessageDelayed(1, 400);
    }


    private void playSnow() {
        // Called in mode 1 always, in mode 2 at three stars or more, and in mode 3 on a pass.
        int[] iRes = new int[]{R.drawable.exercise_pk_result_particle_0, R.drawable.exercise_pk_result_particle_1, R.drawable.exercise_pk_result_particle_2, R.drawable.exercise_pk_result_particle_3, R.drawable.exercise_pk_result_particle_4};
        mSnowView.setSnowRes(iRes);
        mSnowView.startSnow(2);
    }

    /**
     * Lays question numbers out in up to two rows. Fewer than 6 questions all go in the first row.
     * Otherwise the first 5 go there and the rest go in the second, so 8 questions give 1–5 and
     * 6–8. Nothing is added without an evaluation or its question list.
     */
    public void createAnswerView() {
        if (mOnlineQuestionIf != null && mOnlineQuestionIf.questions != null) {
            if (mOnlineQuestionIf.questions.size() < 6) {
                for (int i = 0; i < mOnlineQuestionIf.questions.size(); i++) {
                    mFirstLine.addView(createTextView(i));
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    mFirstLine.addView(createTextView(i));
                }
                for (int i = 5; i < mOnlineQuestionIf.questions.size(); i++) {
                    mSecondLine.addView(createTextView(i));
                }
            }
        }
    }

    /**
     * Builds a 25 dp circle showing the 1-based number with 10 dp side margins. It is green when
     * the question's unusedText equals rightAnswer and red otherwise, so unusedText must not be
     * null.
     */
    private TextView createTextView(int i) {
        TextView indexText = new TextView(getContext());
        indexText.setText(String.valueOf(i + 1));
        indexText.setGravity(Gravity.CENTER);
        indexText.setTextColor(Color.WHITE);
        indexText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dpToPxByAppContext(25), DisplayUtils.dpToPxByAppContext
                (25));
        lp.leftMargin = DisplayUtils.dpToPxByAppContext(10);
        lp.rightMargin = DisplayUtils.dpToPxByAppContext(10);
        indexText.setLayoutParams(lp);
        // 答对显示绿色，答错显示红色
        if (mOnlineQuestionIf.questions.get(i).unusedText.equals(mOnlineQuestionIf.questions.get(i).rightAnswer)) {
            indexText.setBackgroundResource(R.drawable.bg_circle_green);
        } else {
            indexText.setBackgroundResource(R.drawable.bg_circle_red);
        }
        return indexText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back needs a result. It calls notifyBackToUnityMap only when the result has a prop,
            // then finishes.
            case R.id.iv_back:
                if (mOnlineResultInfo.haveProp) {
                    FriendNotifier.notifyBackToUnityMap(this);
                }
                finish();
                break;
            case R.id.to_check_btn:
                getUIFragmentHelper().playSound("music/science_click.mp3", false);

                //检测答案
                Bundle bundle = new Bundle();
                // The answer analysis scene gets the same result and book under the argument keys
                // this fragment reads.
                bundle.putSerializable("params_result_info", mOnlineResultInfo);
                bundle.putSerializable(MainPlayFragment.BUNDLE_ARGS_BOOK_INFO, mBookInfo);
                getUIFragmentHelper().openScene("scene_answer_analysis", bundle);
                break;
            case R.id.tv_task_share:
                getUIFragmentHelper().playSound("music/science_click.mp3", false);
                AnalyticsUtil.onEvent("b_readDone_shareClick");
                // Guests get the login dialog and return before any share opens.
                if (AppUtils.isGuest()){
                    getUIFragmentHelper().showLoginDialog("登录之后, 小象可以为你定制课程,更可以获得:100+本免费故事",  null);
                    return;
                }
                // Common query parameters are appended to the result's share URL before the share
                // panel opens.
                getUIFragmentHelper().openShare(ApiRequestBuilder.appendCommonQuery(mOnlineResultInfo.shareUrl), "share_tag_play_result");
                break;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        mShareService.getNotifier().removeListener(mShareListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mOnlineResultInfo.haveProp) {
                FriendNotifier.notifyBackToUnityMap(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The listener runs after super.finish, and only if one was set.
        super.finish();
        if (mResultListener != null) {
            mResultListener.onResult();
        }
    }

    @Override
    public void onPanelClosed(View panel) {
        // A closing panel reports to the listener too, so it runs on either path.
        super.onPanelClosed(panel);
        if (mResultListener != null) {
            mResultListener.onResult();
        }
    }

    @Override
    public String[] getFriendIds(Bundle dataBundle) {
        String[] fragmentIds = null;
        switch (from_type) {
            case 1:
                fragmentIds = new String[]{"scene_book_index", "scene_readingPlanList", "scene_growth_plan_details"};
                break;
            case 2:
                fragmentIds = new String[]{"scene_unity", "scene_book_index", "scene_readingPlanList", "scene_growth_plan_details"};
                break;
            case 3:
                fragmentIds = new String[]{"scene_book_index", "scene_readingPlanList", "scene_my_zone"};
                break;
        }
        return fragmentIds;
    }

    @Override
    public void setResultListener(ResultListener resultListener) {
        // Kept for finish and onPanelClosed; null means nobody is told.
        this.mResultListener = resultListener;
    }

    @Override
    public BaseUIFragment getFragment() {
        return this;
    }
}
