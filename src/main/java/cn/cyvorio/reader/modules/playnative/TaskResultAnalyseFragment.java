/*
 * Read-only review of graded answers, one question at a time. The question list comes from the
 * `SectionResult` under `params_result_info`, as `MainPlayFragment` stores it for exam and play
 * results. Each question is bound into a fresh non-editable `GradedChoiceView` inside the panel.
 * `changeQuestionView` refreshes the title, progress bar and "n of total" text. Prev and next taps
 * play a click sound and post a message 500 ms later. The main-thread handler then moves
 * `mCurrentQuestionIndex` within bounds and rebuilds the panel. Pending messages and the sound are
 * stopped when the view is destroyed.
 */
package cn.cyvorio.reader.modules.playnative;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.model.SectionResult;
import cn.cyvorio.reader.base.model.question.ReadingQuestion;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.modules.playnative.view.GradedChoiceView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;

import java.util.List;

@Scene("scene_answer_analysis")
public class TaskResultAnalyseFragment extends BaseSceneFragment implements View.OnClickListener {
    @AttachViewId(R.id.read_back)
    private View mBack;
    @AttachViewId(R.id.reading_title)
    private TextView mTitle;
    @AttachViewId(R.id.reading_desc)
    private TextView mDesc;
    @AttachViewId(R.id.tv_question_index)
    private TextView mTvQuestionIndex;
    @AttachViewId(R.id.pb_result_analyse_progress)
    private ProgressBar mPbAnalyse;

    @AttachViewId(R.id.btn_pre)
    private View mBtnPre;
    @AttachViewId(R.id.btn_next)
    private View mBtnNext;

    @AttachViewId(R.id.rl_play_common_question_none)
    private RelativeLayout mQuesitonPanel;
    /**
     * Replaced by a new instance on every page change rather than rebound.
     */
    private GradedChoiceView mPlayChoiceView;

    private static final int MSG_GOTO_PRE_PAGE = 0;
    private static final int MSG_GOTO_NEXT_PAGE = 1;

    private BookPackage mBookInfo;
    private List<ReadingQuestion> mQuestionList;
    /**
     * Zero-based, starting at 0, and kept between 0 and `mQuestionList.size() - 1` by the handler.
     */
    private int mCurrentQuestionIndex;

    /**
     * Messages come only from `onClick` via `sendEmptyMessageDelayed`, so page changes always run
     * on the main thread after the delay.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Ignores a message that arrives when the panel field is not bound.
            if (mQuesitonPanel == null) {
                return;
            }

            switch (msg.what) {
                case MSG_GOTO_PRE_PAGE: {
                    // At the ends the index stays put but the view is still rebuilt. For example,
                    // with 5 questions at index 4, "next" keeps 4 and redraws question 5.
                    if (mCurrentQuestionIndex > 0) {
                        mCurrentQuestionIndex--;
                    }
                    break;
                }
                case MSG_GOTO_NEXT_PAGE: {
                    if (mCurrentQuestionIndex < mQuestionList.size() - 1) {
                        mCurrentQuestionIndex++;
                    }
                    break;
                }
            }
            // The header is updated before the old choice view is removed and a new one is bound
            // for the new index.
            changeQuestionView();
            mQuesitonPanel.removeAllViews();
            mPlayChoiceView.setFocusable(false);
            mPlayChoiceView = new GradedChoiceView(TaskResultAnalyseFragment.this);
            mPlayChoiceView.setEditable(false);

            ReadingQuestion question = mQuestionList.get(mCurrentQuestionIndex);
            mQuesitonPanel.addView(mPlayChoiceView.bindData(question));
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // `mBookInfo` may be null, which only hides the description line.
        mBookInfo = (BookPackage) getArguments().getSerializable(MainPlayFragment.BUNDLE_ARGS_BOOK_INFO);
        SectionResult result = (SectionResult) getArguments().getSerializable("params_result_info");
        // Without a result, `mQuestionList` stays null. The arguments must carry a `SectionResult`
        // whose `evaluateResult.questions` holds at least one question, because the view setup
        // reads index 0 at once.
        if (result != null) {
            mQuestionList = result.evaluateResult.questions;
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_graded_reading_analyse, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Hides the bottom shadow and the "next" text of the shared question layout, since the
        // prev/next buttons do the paging here.
        view.findViewById(R.id.ll_play_common_bottom_shadow).setVisibility(View.GONE);
        view.findViewById(R.id.tv_play_common_next).setVisibility(View.GONE);

        mPlayChoiceView = new GradedChoiceView(this);
        mPlayChoiceView.setEditable(false);
        ReadingQuestion question = mQuestionList.get(mCurrentQuestionIndex);
        mQuesitonPanel.addView(mPlayChoiceView.bindData(question));

        mBtnPre.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBack.setOnClickListener(this);

        changeQuestionView();
    }

    private void changeQuestionView() {
        int count = mQuestionList.size();
        // Converts to a one-based display number. For example, index 2 of 5 shows question "3",
        // progress 3 of max 5, and "3/5" style text.
        int index = mCurrentQuestionIndex + 1;
        mTitle.setText(getString(R.string.question_index, AppUtils.toChineseNumber(String.valueOf(index))));
        mPbAnalyse.setMax(count);
        mPbAnalyse.setProgress(index);
        mTvQuestionIndex.setText(getString(R.string.question_index_of_total, index, count));
        if (mBookInfo != null) {
            mDesc.setText(getString(R.string.question_from, mBookInfo.bookName));
        } else {
            // `INVISIBLE` rather than `GONE`, so the description still takes up its space in the
            // layout.
            mDesc.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_back:
                finish();
                break;
            case R.id.btn_next:
                getUIFragmentHelper().playMusic("music/science_click.mp3", false);
                // Each tap posts its own message, so quick taps queue several one-step moves that
                // run 500 ms after each tap.
                mHandler.sendEmptyMessageDelayed(MSG_GOTO_NEXT_PAGE, 500);
                break;
            case R.id.btn_pre:
                getUIFragmentHelper().playMusic("music/science_click.mp3", false);
                mHandler.sendEmptyMessageDelayed(MSG_GOTO_PRE_PAGE, 500);
                break;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        if (mHandler != null) {
            // Clearing with null drops every pending page message, so none runs against a
            // destroyed view. The click sound is stopped as well.
            mHandler.removeCallbacksAndMessages(null);
        }
        getUIFragmentHelper().stopMusic();
        super.onDestroyViewImpl();
    }
}
