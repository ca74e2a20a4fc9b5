/*
 * Shows a list of reading questions one at a time, records each answer with the time it took, and
 * moves forward or back through the list. loadQuestions stores the list, shows the starting
 * question and starts the timer. showQuestion builds an AnswerView through
 * createQuestionController, wires the index and next listeners to it and places it in
 * questionContainer via bindQuestion. The next button either swaps the article view for the
 * current question or calls submitAnswer, which times the answer, stores it through recordAnswer
 * and calls moveToNext. After the last question, onAllAnswered runs. currentIndex, lastAnswerTime
 * and answerPauseTime are shared by these steps, and the view fields and handler exist only after
 * onViewCreatedImpl.
 */
package cn.cyvorio.reader.modules.playnative.page;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.question.ReadingQuestion;
import cn.cyvorio.reader.modules.playnative.MainPlayFragment;
import cn.cyvorio.reader.modules.playnative.b.Contract;
import cn.cyvorio.reader.modules.playnative.c.AnswerView;
import cn.cyvorio.reader.modules.playnative.c.FillBlankView;
import cn.cyvorio.reader.modules.playnative.d.ImageLoadTask;
import cn.cyvorio.reader.modules.playnative.view.GradedChoiceView;
import cn.cyvorio.reader.modules.playnative.view.PlayNativeTextFactory;
import cn.cyvorio.reader.modules.playnative.view.ReadingArticleView;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses change the flow through the protected hooks getSourceFrom, shouldSkip, shouldTick,
 * recordAnswer, onAllAnswered and createQuestionController. The base versions return an empty
 * source, never skip, stop ticking, always advance, do nothing at the end and build a
 * FillBlankView.
 */
public class QuestionFragment extends BaseSceneFragment {

    protected RelativeLayout questionContainer; // 提题页面的容器
    protected RelativeLayout keyboardContainer; // 键盘的容器

    protected TextView nextButton;                 // 下一题的按钮
    protected View nextContainer;                   // 下一题的容器
    protected TextView previewButton;              // 上一题的按钮
    protected ImageButton hwrButton;              // 手写按钮
    protected View divider;                         // 分割线
    protected View hwrDivider;                      // 手写按钮分割线

    //文本题目显示view
    protected ReadingArticleView questionView;
    protected List<ReadingQuestion> questions;     // 题目列表
    /**
     * showQuestion sets this index, moveToNext and moveToPrevious step it by one, and the index
     * listener ignores events once it reaches questions.size().
     */
    protected int currentIndex = 0;                 // 当前显示的题目下标
    protected int subIndex = 0;                     // 当前显示的子题下标
    /**
     * Elapsed-realtime mark of the last submitted answer, or of loadQuestions. Each answer's cost
     * is measured from it.
     */
    protected long lastAnswerTime;                  // 上次答题的时间戳
    protected int keyboardState = 7; // 当前键盘的状态
    protected long pageStartTime = SystemClock.elapsedRealtime(); // 起始时间
    /**
     * Keyed by questionId. recordAnswer stores only non-empty answer strings, so an empty string
     * leaves any earlier answer for that question in place.
     */
    protected HashMap<String, String> answers = new HashMap<>(); // 提题的答案
    /**
     * Keyed by questionId, in milliseconds. A repeated questionId overwrites the earlier cost.
     */
    protected HashMap<String, Long> answerTimes = new HashMap<>(); // 回答每题的时间
    protected PlayNativeTextFactory.EditMode viewParams; // 公用的数据字段，传递给具体的每道题目
    protected AnswerView currentQuestion;         // 当前的问题显示容器
    protected QuestionFragmentCallback callback;            // 当前页面的后续操作

    protected boolean autoAdvance = true;

    protected Handler handler = null;
    protected ImageLoadTask imageLoadTask = null;
    protected Contract.Marker itemListener = new Contract.Marker() {
    };
    private AnswerView.IndexChangeListener childListener;
    protected AnswerView.IndexChangeListener indexChangeListener = new AnswerView.IndexChangeListener() {
        @Override
        public void onIndexChanged(int index, int subIndex, boolean nextable) {
            Logger.d("lindev", "onIndexChange, index: " + index + ",subIndex: "
                    + subIndex + ", mCurrentIndex:" + currentIndex);
            // Events that arrive after currentIndex has moved past the end of the list are dropped
            // without touching the buttons.
            if (currentIndex >= questions.size()) {
                return;
            }
            Logger.log("haodev", "index: " + index);
            QuestionFragment.this.subIndex = subIndex;
            // nextable picks the filled style, with white text and the next background, or the
            // blank style in the main colour.
            nextButton.setTextColor(nextable ? Color.WHITE : getResources().getColor(R.color.color_main));
            nextButton.setBackgroundResource(nextable ? R.drawable.ic_play_common_next_bg : R.drawable.ic_play_common_next_blank_bg);
            // Index -1 clears any keyboard and restores keyboardState to its starting value 7.
            // Other indexes go on to childListener when one is set.
            if (index == -1) {
                keyboardContainer.removeAllViews();
                keyboardState = 7;
            } else if (childListener != null) {
                childListener.onIndexChanged(index, subIndex, nextable);
            }
        }
    };
    protected AnswerView.NextClickListener nextClickListener = new AnswerView.NextClickListener() {


    };

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public void onViewCreatedImpl(View root, Bundle bundle) {
        super.onViewCreatedImpl(root, bundle);
        // The handler runs on the main looper, so timer ticks stay on the UI thread. It must exist
        // before loadQuestions calls startTimer.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTimerMessage(msg);
            }
        };
        questionContainer = (RelativeLayout) root.findViewById(R.id.rl_play_common_question_none);
        keyboardContainer = (RelativeLayout) root.findViewById(R.id.rl_play_common_keyboard);
        nextButton = (TextView) root.findViewById(R.id.tv_play_common_next);
        previewButton = (TextView) root.findViewById(R.id.tv_play_common_preview);
        hwrButton = (ImageButton) root.findViewById(R.id.tv_play_common_hwr);
        divider = root.findViewById(R.id.divide);
        hwrDivider = root.findViewById(R.id.hwr_divide);
        nextContainer = root.findViewById(R.id.ll_play_common_next);
        nextButton.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        hwrButton.setOnClickListener(clickListener);
        hwrButton.setSelected(true);
        // Called last, after every view field has been found, so a callback that loads questions
        // at this point finds the containers and handler ready.
        if (callback != null) {
            callback.onArgs(getArguments());
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removing pending ticks keeps timer messages from running after the view is gone.
        stopTimer();
        if (imageLoadTask != null) {
            imageLoadTask.stopLoading();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_play_common_next:// 点击下一题
                    // While the article view is shown and not yet initialized, the next button
                    // replaces it with the current question instead of submitting an answer.
                    if (questionContainer.getChildAt(0) instanceof ReadingArticleView
                            && !questionView.isInitialized()) {
                        showQuestion(currentIndex);
                    } else {
                        submitAnswer();
                    }
                    break;
                case R.id.tv_play_common_preview:
                    // When the article is showing, the preview button rebuilds it. Otherwise it
                    // steps back one question.
                    if (questionContainer.getChildAt(0) instanceof ReadingArticleView) {
                        if (questionContainer != null) {
                            questionContainer.removeAllViews();
                            keyboardContainer.removeAllViews();
                            keyboardState = 7;
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            // The article view is created once and reused on later previews.
                            if (questionView == null)
                                questionView = new ReadingArticleView(getContext());
                            // Marking the article as not initialized makes the next click go
                            // through showQuestion rather than submitAnswer.
                            questionView.setIsInit(false);
                            if (TextUtils.equals(MainPlayFragment.PARAMS_FROM_REVISE, getSourceFrom())) {
                                questionView.setIsRevise(true);
                            } else {
                                questionView.setIsRevise(false);
                            }
                            ReadingArticleView.ArticleData data = new ReadingArticleView.ArticleData();
                            // The article is bound with an empty ArticleData and stretched to fill
                            // the container.
                            questionContainer.addView(questionView.bindData(data), params);
                            nextButton.setTextColor(Color.WHITE);
                            nextButton.setBackgroundResource(R.drawable.bg_play_common_next_question);
                            nextButton.setVisibility(View.VISIBLE);
                            previewButton.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            // The next button's label depends on whether the page was opened from
                            // the revise source.
                            if (TextUtils.equals(MainPlayFragment.PARAMS_FROM_REVISE, getSourceFrom())) {
                                nextButton.setText("订正题目");
                            } else {
                                nextButton.setText("作答题目");
                            }
                        }
                    } else {
                        goBack();
                    }
                    break;
            }
        }
    };

    /**
     * 加载题目
     */
    protected void loadQuestions(int position, List<ReadingQuestion> questions) {
        // A null list is ignored, and the previous questions and timers stay as they were.
        if (questions != null) {
            this.questions = questions;
            showQuestion(position);
            // Both timestamps are taken after the first question is shown, so the first answer's
            // cost and the page duration start together.
            lastAnswerTime = SystemClock.elapsedRealtime();
            pageStartTime = lastAnswerTime;
            startTimer();
        }
    }

    /**
     * 获取某一道题目
     */
    protected ReadingQuestion getQuestion(int index) {
        // Returns null for an index past the end. The questions list must already be set by
        // loadQuestions, and the index must be non-negative.
        return index >= questions.size() ? null : questions.get(index);
    }

    /**
     * 回退
     */
    protected void goBack() {
        moveToPrevious();
    }

    /**
     * 提交当前题和答案
     */
    protected void submitAnswer() {
        if (currentQuestion != null) {
            try {
                // When the view reports no answer, nothing happens: the question stays on screen
                // and no time is recorded.
                if (!currentQuestion.isEmpty()) {
                    currentQuestion.reset();
                    String answer = currentQuestion.getAnswer();
                    boolean isRight = currentQuestion.isCorrect();
                    Logger.log("haodev", "isRight: " + isRight);
                    long currTime = SystemClock.elapsedRealtime();
                    // Time paused on this question is subtracted. For example, a last answer at
                    // 10000 ms, a current time of 25000 ms and 3000 ms paused give a cost of 12000
                    // ms.
                    long cost = currTime - lastAnswerTime - answerPauseTime;
                    // lastAnswerTime is updated before recording, so the next question's cost
                    // starts from this submission.
                    lastAnswerTime = currTime;
                    boolean needWait = recordAnswer(currentIndex, answer, isRight, cost);
                    // When recordAnswer returns true, the current question stays on screen.
                    if (!needWait) {
                        moveToNext();
                    }
                }
            } catch (Exception e) {
                // Any exception while reading or recording the answer still advances to the next
                // question, and nothing is stored for this one.
                moveToNext();
            }
        }
    }

    /**
     * 答题完成之后，进行下一题或者提交
     */
    protected void moveToNext() {
        // With 3 questions and currentIndex 1, this shows question 2. At currentIndex 2 the test 3
        // < 3 fails, so onAllAnswered(false) runs instead.
        if (currentIndex + 1 < questions.size()) {
            showQuestion(++currentIndex);
        } else {
            onAllAnswered(false);
        }
    }

    /**
     * 移动到上一题
     */
    protected void moveToPrevious() {
        // At the first question this does nothing, so showQuestion never gets a negative index
        // from here.
        if (currentIndex >= 1) {
            showQuestion(--currentIndex);
        }
    }

    /**
     * Hook run after the last question is submitted. moveToNext passes false for isAutoCommit, and
     * the base version does nothing.
     */
    protected void onAllAnswered(boolean isAutoCommit) {

    }

    /**
     * 显示当前题目
     */
    protected void showQuestion(int index) {
        // An index at or past the end is ignored and leaves currentIndex unchanged.
        if (index < questions.size()) {
            currentIndex = index;
            // shouldSkip runs before anything is built. The base version resets the pause timer,
            // so each question shown starts with zero paused time.
            boolean skip = shouldSkip(index);
            if (!skip) {
                ReadingQuestion question = getQuestion(index);
                if (question != null) {
                    AnswerView controller = createQuestionController(question);
                    if (TextUtils.equals(MainPlayFragment.PARAMS_FROM_REVISE, getSourceFrom())) {
                        if (questionView != null) questionView.setIsRevise(true);
                    } else {
                        if (questionView != null) questionView.setIsRevise(false);
                    }
                    // Only the last index changes the next button's label to the submit text.
                    if (index == questions.size() - 1) {
                        nextButton.setText("完成提交");
                    }
                    if (controller != null) {
                        // The previous controller is reset before it is replaced. The new one gets
                        // the shared listeners, so index changes and next clicks reach this
                        // fragment.
                        if (currentQuestion != null) {
                            currentQuestion.reset();
                        }
                        currentQuestion = controller;
                        controller.setIndexChangeListener(indexChangeListener);
                        controller.setNextClickListener(nextClickListener);
                        bindQuestion(controller, question);
                    }
                }
            }
        }
    }

    /**
     * The base returns an empty string, which never matches the revise source, so the non-revise
     * paths are taken unless a subclass overrides this.
     */
    protected String getSourceFrom() {
        return "";
    }

    protected void bindQuestion(AnswerView controller, ReadingQuestion question) {
        if (questionContainer != null) {
            // The container is cleared first, so only one question view is shown at a time.
            questionContainer.removeAllViews();
            View root = null;
            // GradedChoiceView binds the question itself; a FillBlankView gets the title as its
            // markup, the options as its choice list and the right option as the blank's answer.
            if (controller instanceof GradedChoiceView) {
                root = controller.bindData(question);
            } else if (controller instanceof FillBlankView) {
                FillBlankView.BlankData data = new FillBlankView.BlankData();
                data.text = question.title;
                data.blanks = new ArrayList<>();
                data.choices = new ArrayList<>();
                for (ReadingQuestion.ReadingOption option : question.options) {
                    FillBlankView.BlankItem item = new FillBlankView.BlankItem();
                    // All choices share blank 1. The option whose id equals rightAnswer is also
                    // added to blanks as the same item object, which marks it as the expected
                    // answer.
                    item.blankId = 1;
                    item.choice = option.id;
                    item.label = option.content;
                    data.choices.add(item);
                    if (TextUtils.equals(option.id, question.rightAnswer)) {
                        data.blanks.add(item);
                    }
                }
                root = controller.bindData(data);
            }
            // Any other controller type produces no view and leaves the container empty.
            if (root != null) {
                final View rootView = root;
                // The view is redrawn 200 ms after it is added, once it has had time to be laid
                // out.
                root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.invalidate();
                    }
                }, 200);
                root.setId(R.id.common_id_question);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                questionContainer.addView(root, params);
            }
        }
    }

    /**
     * 创建题目的界面
     */
    protected AnswerView createQuestionController(ReadingQuestion question) {
        // The base builds a FillBlankView for every question, passing it the shared viewParams.
        return new FillBlankView(getContext(), viewParams);
    }




    private long pausedAt = -1;
    private long timerOffset = 0;

    /**
     * 暂停答题时间
     */
    protected long answerPauseTime = 0;

    /**
     * 重置答题暂停计时
     */
    protected void resetPauseTimer() {
        Logger.log("clearAnswerPauseTs", "pauseTimer");
        // Called from shouldSkip each time a question is shown, so paused time never carries over
        // from one question to the next.
        this.answerPauseTime = 0;
        this.pausedAt = -1;
    }

    private static final int MESSAGE_TICK = 1;

    private boolean hasPendingAnswer = false;

    protected void handleTimerMessage(Message message) {
        switch (message.what) {
            case MESSAGE_TICK:
                // The tick repeats every 500 ms only while shouldTick returns true. The base
                // returns false, so the chain stops after the first tick unless a subclass
                // overrides it.
                if (shouldTick()) {
                    handler.sendEmptyMessageDelayed(MESSAGE_TICK, 500);
                }
                break;
        }
    }

    protected boolean shouldTick() {
        return false;
    }

    protected void startTimer() {
        // Sends the first tick right away. The handler must already exist, so onViewCreatedImpl
        // has to have run.
        handler.obtainMessage(MESSAGE_TICK).sendToTarget();
    }

    protected void stopTimer() {
        // The null check lets this run even when the view was never created.
        if (handler != null) {
            handler.removeMessages(MESSAGE_TICK);
        }
    }

    protected boolean shouldSkip(int index) {
        resetPauseTimer();
        return false;
    }


    /**
     * 记录答案和用时，返回true时不自动进入下一题
     */
    protected boolean recordAnswer(int index, String answer, boolean correct, long cost) {
        ReadingQuestion question = getQuestion(index);
        if (question != null) {
            // The cost is stored for any question found at this index, but the answer only when it
            // is non-empty.
            answerTimes.put(question.questionId, cost);
            if (!TextUtils.isEmpty(answer)) {
                answers.put(question.questionId, answer);
            }
        }
        // The base always returns false, so submitAnswer moves on after every recorded answer.
        return false;
    }

    /**
     * 设置提题页面的跳转事件
     */
    public void setQuestionFragmentCallback(QuestionFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * 回调到原来的页面
     */
    public void handleResult(Response response) {
        // Sends the arguments and the response to the callback when one is set, and does nothing
        // otherwise.
        if (callback != null) {
            callback.onArgsWithResult(getArguments(), response);
        }
    }

    /**
     * 通知页面结束
     */
    public void notifyFinished() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Set through setQuestionFragmentCallback. onArgs fires when the view is created, and the
     * other two fire only through handleResult and notifyFinished.
     */
    public interface QuestionFragmentCallback {
        /**
         * 页面视图创建完成时的回调
         *
         * @param bundle 页面的参数列表
         */
        void onArgs(Bundle bundle);

        /**
         * 带结果的回调
         *
         * @param bundle   页面的参数列表
         * @param response 页面的额外参数
         */
        void onArgsWithResult(Bundle bundle, Response response);

        void onFinish();
    }
}
