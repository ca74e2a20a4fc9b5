/*
 * Runs a timed, graded multiple-choice quiz and submits all of its answers in one post. Arguments
 * read at creation choose the scene, the question set and the book. onViewCreatedImpl shows the
 * first question and starts a countdown of limitTime seconds. Each answer reaches playListener
 * through the choice view, which plays a sound and an animation; when that animation ends,
 * advanceQuestion records the answer in answerMap and shows either the next question or, after the
 * last one, calls submitOnce. The countdown running out also calls submitOnce, and the timeUp flag
 * lets only the first of these calls through; onProcess turns answerMap into JSON and posts it to
 * a URL chosen by the scene, and onGet passes the SectionResult, with the question data attached,
 * to handleResult.
 */
package cn.cyvorio.reader.modules.playnative;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cyvorio.reader.App;
import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.model.EvaluateData;
import cn.cyvorio.reader.base.model.SectionResult;
import cn.cyvorio.reader.base.model.question.ReadingQuestion;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.base.utils.DateUtils;
import cn.cyvorio.reader.base.utils.PlaybackCountdown;
import cn.cyvorio.reader.modules.playnative.c.AnswerView;
import cn.cyvorio.reader.modules.playnative.page.QuestionFragment;
import cn.cyvorio.reader.modules.playnative.view.GradedChoiceView;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.ReadingDialog;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.framework.utils.VersionUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayGradedFragment extends QuestionFragment implements View.OnClickListener {

    /**
     * Picks the submit URL in onProcess, the id fields in buildAnswerJson, and whether onGet
     * stores the tested flag.
     */
    private int sceneType;
    private EvaluateData questionData;
    private ValueAnimator rightAnimator, wrongAnimator;

    /**
     * Holds the chosen answer for each question, keyed by questionId, and only advanceQuestion
     * fills it; a repeated id overwrites the earlier entry, and questions with no entry are sent
     * with an empty answerId.
     */
    protected HashMap<String, String> answerMap = new HashMap<String, String>();

    private BookPackage bookInfo;
    /**
     * Sent only in the SCENE_GRADED_PLAY body, and defaults to 1 when the argument is absent.
     */
    private int bookType;
    /**
     * When both request ids are non-empty, onProcess uses them instead of the ids derived from
     * bookInfo.
     */
    private String requestBookId;
    private String requestSectionId;
    /**
     * Zero-based position of the shown question; it starts at 0 and only advanceQuestion
     * increments it.
     */
    private int questionIndex;
    @AttachViewId(R.id.read_back)
    private View backButton;
    @AttachViewId(R.id.reading_title)
    private TextView titleView;
    @AttachViewId(R.id.pb_reading_progress)
    private ProgressBar progressBar;
    @AttachViewId(R.id.reading_desc)
    private TextView descView;
    @AttachViewId(R.id.tv_reading_play_time)
    private TextView playTimeView;

    @AttachViewId(R.id.light_reading_wrong_left)
    private View wrongLeftView;
    @AttachViewId(R.id.light_reading_wrong_right)
    private View wrongRightView;

    private PlaybackCountdown countdown;
    /**
     * Elapsed-realtime mark taken once the countdown starts; buildAnswerJson reports whole seconds
     * since this mark as useTime.
     */
    private long startTime;
    /**
     * Set by the first submitOnce call, so finishing the last question and the countdown running
     * out cannot both submit.
     */
    private boolean timeUp;

    /**
     * Holds the most recently created choice view, because createQuestionController replaces it
     * for each question, and advanceQuestion reads the answer from it.
     */
    private GradedChoiceView choiceView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            sceneType = getArguments().getInt(MainPlayFragment.BUNDLE_ARGS_SCENE);
            questionData = (EvaluateData) getArguments().getSerializable(MainPlayFragment.BUNDLE_ARGS_QUESTION_INFO);
            bookInfo = (BookPackage) getArguments().getSerializable("params_book_info");
            requestBookId = getArguments().getString("params_book_id");
            requestSectionId = getArguments().getString("params_section_id");
            bookType = getArguments().getInt("params_book_type", 1);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(this.getContext(), R.layout.layout_play_graded, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The shared next button is hidden because the quiz moves on by itself once the feedback
        // animation ends.
        view.findViewById(R.id.tv_play_common_next).setVisibility(View.GONE);

        titleView = (TextView) view.findViewById(R.id.reading_title);
        playTimeView = (TextView) view.findViewById(R.id.tv_reading_play_time);
        // Starts at questionIndex, which is 0 on first creation; questionData must be non-null
        // here, because its question list is dereferenced without a check.
        loadQuestions(questionIndex, questionData.questions);
        backButton.setOnClickListener(this);

        // The title shows questionIndex + 1 passed through AppUtils.toChineseNumber, so the first
        // question is labelled from "1".
        titleView.setText(getString(R.string.question_index, AppUtils.toChineseNumber(String.valueOf(questionIndex + 1))));

        // Progress counts completed questions: with 5 questions the bar starts at 0 of 5.
        progressBar.setMax(questionData.questions.size());
        progressBar.setProgress(questionIndex);

        if (bookInfo != null) {
            descView.setText(getString(R.string.question_from, bookInfo.bookName));
        } else {
            descView.setVisibility(View.GONE);
        }

        countdown = new PlaybackCountdown(tickListener, null);
        // limitTime is in seconds, so a value of 120 gives a 120000 ms countdown.
        countdown.start(questionData.limitTime * 1000, 10000);
        // Shows the full limit at once, because the tick listener redraws the label only on
        // alternate ticks.
        playTimeView.setText(DateUtils.formatDuration(questionData.limitTime));
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Resolves the book and section ids, builds the answer body and posts it. It returns null
     * without posting when buildAnswerJson returns an empty string, which happens only after an
     * exception there.
     */
    @Override
    public Response onProcess(int action, int type, Object... params) {
        Response response = null;
        String bookId = "";
        String sectionId = "";
        if (bookInfo != null) {
            bookId = bookInfo.bookId;
            // Uses the second section, at index 1, so a book with zero or one section leaves
            // sectionId empty.
            if (bookInfo.sections != null && bookInfo.sections.size() > 1) {
                sectionId = bookInfo.sections.get(1).sectionId;
            }
        }
        // Request ids replace the bookInfo values only as a pair; if either one is empty, both
        // derived values are kept.
        if (!TextUtils.isEmpty(requestBookId) && !TextUtils.isEmpty(requestSectionId)) {
            bookId = requestBookId;
            sectionId = requestSectionId;
        }
        String json = buildAnswerJson(bookId, sectionId);
        if(!TextUtils.isEmpty(json)) {
            String url = "";
            switch (sceneType) {
                case MainPlayFragment.SCENE_GRADED_TEST:
                    url = ApiRequestBuilder.getSubmitEvaluateQuestionUrl();
                    break;
                case MainPlayFragment.SCENE_GRADED_EXAM:
                    url = ApiRequestBuilder.getSubmitUpgradeQuestionUrl();
                    break;
                // SCENE_GRADED_PLAY needs both ids to build its URL. If either is empty, url stays "" and
                // the post is still made with it. For any other scene, url also
                // stays "".
                case MainPlayFragment.SCENE_GRADED_PLAY:
                    if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(sectionId)) {
                        url = ApiRequestBuilder.getSubmitBookQuestionUrl(bookId, sectionId);
                    }
                    break;
            }
            response = new HttpTask<SectionResult>().post(url, json, new SectionResult());
        }
        return response;
    }

    /**
     * Treats result as a SectionResult; attaching questionData lets handleResult see the questions
     * alongside the server result.
     */
    @Override
    public void onGet(int action, int type, Response result, Object... params) {
        super.onGet(action, type, result, params);
        SectionResult sectionResult = (SectionResult) result;
        sectionResult.evaluateResult = questionData;
        switch (sceneType) {
            case MainPlayFragment.SCENE_GRADED_TEST:
                // SCENE_GRADED_TEST stores a per-user "has tested" flag and closes this page before the
                // result is handled.
                PrefsHelper.putBoolean("has_tested" + AppUtils.getUserName(), true);
                finish();
                break;
        }
        // Runs for every scene, including the test scene after finish() has already been called.
        handleResult(sectionResult);
    }

    /**
     * Hands completion to loadDefaultData with action 1, whereas submitOnce uses action 2 for the
     * timed or last-question submission.
     */
    @Override
    protected void onAllAnswered(boolean isFinished) {
        super.onAllAnswered(isFinished);
        loadDefaultData(1, isFinished);
    }

    /**
     * Resumes the countdown on every resume, including after showExitDialog has paused it.
     */
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (countdown != null) {
            countdown.resume();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // countdown is created in onViewCreatedImpl, so it exists once a view has been built.
        // Removing pending handler messages, and the animators' listeners before cancelling them
        // (a cancel also ends them), stops advanceQuestion from running after the view is gone.
        countdown.stop();
        handler.removeCallbacksAndMessages(null);
        if(rightAnimator != null) {
            rightAnimator.removeAllListeners();
            rightAnimator.cancel();
        }
        if(wrongAnimator != null) {
            wrongAnimator.removeAllListeners();
            wrongAnimator.cancel();
        }
    }

    /**
     * Stores the list in the superclass and shows the start question, then sets lastAnswerTime and
     * pageStartTime to the same instant before starting the superclass timer. A null list leaves
     * everything unchanged.
     */
    @Override
    protected void loadQuestions(int startIndex, List<ReadingQuestion> questions) {
        if (questions != null) {
            this.questions = questions;
            showQuestion(startIndex);
            lastAnswerTime = SystemClock.elapsedRealtime();
            pageStartTime = lastAnswerTime;
            startTimer();
        }
    }

    /**
     * Creates a fresh view for each question and wires it to playListener, so right and wrong
     * answers trigger the feedback animations that move the quiz on.
     */
    @Override
    protected AnswerView createQuestionController(ReadingQuestion question) {
        choiceView = new GradedChoiceView(this);
        choiceView.setPlayListener(playListener);
        return choiceView;
    }

    /**
     * Both callbacks play a short sound and then an animation; the quiz moves on only when the
     * animation ends, 400 ms after a right answer and 800 ms after a wrong one.
     */
    private GradedChoiceView.PlayListener playListener = new GradedChoiceView.PlayListener() {

        @Override
        public void onAnswerRight() {
            getUIFragmentHelper().playSound("music/science_question_right.mp3", false);
            runRightAnimation();
        }

        @Override
        public void onAnswerWrong() {
            getUIFragmentHelper().playSound("music/science_question_wrong.mp3", false);
            runWrongAnimation();
        }
    };

    /**
     * The timeUp guard means the submission runs at most once per fragment, whichever comes first:
     * the countdown running out or the last answer.
     */
    private void submitOnce() {
        if (!timeUp) {
            timeUp = true;
            loadDefaultData(2);
        }
    }

    /**
     * Counts ticks so the time label is redrawn on even-numbered ticks only: ticks 0, 2 and 4
     * update it, while ticks 1, 3 and 5 skip it.
     */
    int tickCount = 0;
    private PlaybackCountdown.EmptyPlaybackListener tickListener = new PlaybackCountdown.EmptyPlaybackListener() {
        // remain is in milliseconds, and formatDuration takes seconds, as in onViewCreatedImpl, so
        // 65400 is shown as 65 seconds.
        @Override
        public void onTick(int remain, int total, boolean userVisible, boolean timeWarning) {
            if (questionData != null) {
                String time = DateUtils.formatDuration(remain / 1000);
                if (tickCount++ % 2 == 0) {
                    playTimeView.setText(time);
                }
                // 时间即将用完时提示音并闪烁计时颜色
                if (timeWarning) {
                    // Blinks by half-second slot. Remaining 9700 gives 19, which is odd, so the
                    // sound plays and the text turns red; 9200 gives 18, which is even, so the
                    // text returns to the light colour.
                    if (remain / 500 % 2 == 1) {
                        getUIFragmentHelper().playSound("music/sound_pk_remove_time.mp3", false);
                        playTimeView.setTextColor(Color.RED);
                    } else {
                        playTimeView.setTextColor(0xFFF9F7EA);
                    }
                }
                // Integer division makes this true once less than a full second remains (999 ms
                // gives 0), so submission does not wait for an exact zero.
                if (remain / 1000 <= 0) {
                    submitOnce();
                }
            }
        }
    };

    /**
     * Only the back button is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_back:
                showExitDialog();
                break;
        }
    }

    /**
     * Sound resources are released through the same helper the answer listeners play through,
     * before the superclass teardown.
     */
    @Override
    public void onDestroyImpl() {
        getUIFragmentHelper().releaseSound();
        super.onDestroyImpl();
    }

    /**
     * The back key is consumed and sent to the same confirmation dialog as the on-screen back
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses the countdown while the dialog is shown; cancel resumes it, and confirm calls
     * notifyFinished without resuming it.
     */
    public void showExitDialog() {
        if (countdown != null) {
            countdown.pause();
        }
        final ReadingDialog dialog = (ReadingDialog) BaseDialog.createCenterDialog(getActivity(),
                ReadingDialog.class, 38);
        dialog.setIcon(R.drawable.icon_check_version_dialog);
        dialog.setTitle("确定要退出吗?");
        dialog.setSubTitleText("退出答题本次答题记录将会被清空，是否退出?");
        dialog.setCloseVisible(false);
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countdown != null) {
                    countdown.resume();
                }
                dialog.dismiss();
            }
        });
        dialog.setOkButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyFinished();
                dialog.dismiss();
            }
        });
        dialog.show(PlayGradedFragment.this);
    }

    /**
     * Adds one entry per question in questionData order, with an empty answerId for questions
     * missing from answerMap, so every question is listed whether answered or not. On any
     * exception the stack trace is printed and an empty string is returned, which makes onProcess
     * skip the post.
     */
    private String buildAnswerJson(String bookId, String sectionId) {
        String json = "";
        try {
            JSONObject jsonObject = ApiRequestBuilder.getCommonJsonParams();
            JSONObject answerListObject = new JSONObject();
            JSONArray array = new JSONArray();
            if (questionData != null && questionData.questions != null) {
                for (int i = 0; i < questionData.questions.size(); i++) {
                    String questionId = questionData.questions.get(i).questionId;
                    String answerId = answerMap.get(questionId);

                    JSONObject answerObject = new JSONObject();
                    answerObject.put("questionId", questionId);
                    answerObject.put("answerId", answerId == null ? "" : answerId);
                    array.put(answerObject);
                }
            }
            answerListObject.put("questionAnswerList", array);
            // useTime is whole seconds since startTime, so 95400 ms elapsed gives 95.
            answerListObject.put("useTime", (SystemClock.elapsedRealtime() - startTime) / 1000L);
            jsonObject.put("answerList", answerListObject);
            jsonObject.put("version", VersionUtils.getVersion(App.getAppContext()));

            // Only the id field that matches the scene is added. SCENE_GRADED_PLAY identifies the test by
            // book, section and book type instead.
            switch (sceneType) {
                case MainPlayFragment.SCENE_GRADED_TEST:
                    jsonObject.put("evaluateId", questionData.evaluateId);
                    break;
                case MainPlayFragment.SCENE_GRADED_EXAM:
                    jsonObject.put("upgradeId", questionData.upgradeId);
                    break;
                case MainPlayFragment.SCENE_GRADED_PLAY:
                    jsonObject.put("bookId", bookId);
                    jsonObject.put("sectionId", sectionId);
                    jsonObject.put("bookType", bookType);
                    break;
            }
            json = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Runs at the end of each feedback animation and does nothing while questionContainer is null.
     * The answer is saved both in answerMap and on the question itself before the index moves on.
     * Past the last question, the countdown is paused and submitOnce sends the answers; otherwise
     * the title and progress are refreshed and the next question is shown.
     */
    private void advanceQuestion() {
        if (questionContainer != null) {
            answerMap.put(choiceView.question.questionId, choiceView.getAnswer());
            choiceView.question.unusedText = choiceView.getAnswer();
            questionIndex++;
            if (questionIndex >= questionData.questions.size()) {
                countdown.pause();
                submitOnce();
            } else {
                titleView.setText(getString(R.string.question_index, AppUtils.toChineseNumber(String.valueOf(questionIndex + 1))));
                progressBar.setMax(questionData.questions.size());
                progressBar.setProgress(questionIndex);
                showQuestion(questionIndex);
            }
        }
    }

    /**
     * This animator drives no view; it only delays advanceQuestion by 400 ms after a right answer.
     * Keeping it in a field lets onDestroyViewImpl cancel it.
     */
    private void runRightAnimation() {
        rightAnimator = ValueAnimator.ofFloat(0f, 1f);
        rightAnimator.setDuration(400L);
        rightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                advanceQuestion();
            }
        });
        rightAnimator.start();
    }

    /**
     * Makes both overlays visible, then their alpha follows 0, 1, 0.2, 0.8, 0.5, 0 over 800 ms, so
     * they end fully transparent while still VISIBLE; advanceQuestion runs once the animation
     * ends.
     */
    private void runWrongAnimation() {
        wrongLeftView.setVisibility(View.VISIBLE);
        wrongRightView.setVisibility(View.VISIBLE);
        ValueAnimator animator = wrongAnimator = ValueAnimator.ofFloat(0f, 1f, 0.2f, 0.8f, 0.5f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                wrongLeftView.setAlpha(value);
                wrongRightView.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                advanceQuestion();
            }
        });
        animator.setDuration(800L);
        animator.start();
    }
}
