/*
 * Intro screen that fetches the questions while playing an animation, and hands them on only when
 * both are done. A 500 ms scale-in plays, and its end starts a countdown. The countdown's end
 * starts a 500 ms scale-out. Meanwhile `onProcess` picks a question URL from `key_type`. `onGet`
 * stores the parsed `EvaluateData` and calls `notifyEnter` if the countdown has already finished.
 * Otherwise the scale-out's end calls `notifyEnter` once loading is over. The back key is
 * swallowed for the whole time.
 */
package cn.cyvorio.reader.modules.playnative;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.model.EvaluateData;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.modules.playnative.view.TimerCountDownView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.ToastUtils;

/**
 * 数据请求进入动画界面
 */
public class PlayTransitionFragment extends PlayDataFragment {

    private TimerCountDownView countDownView;

    private BookPackage bookInfo;

    private String bookId;

    private String sectionId;

    private EvaluateData result;

    //返回时动画
    private AnimatorSet exitAnimSet;

    //进入时动画
    private AnimatorSet enterAnimSet;

    private int requestType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);

        if (getArguments() != null) {
            // Only 1, 3 and 4 issue a request. Any other value, including 0 when the key is
            // absent, makes `onProcess` return null, which `onGet` treats as a failed load.
            requestType = getArguments().getInt("key_type");
            bookId = getArguments().getString("params_book_id");
            sectionId = getArguments().getString("params_section_id");

            bookInfo = (BookPackage) getArguments().getSerializable("params_book_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_transition, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // `super.onViewCreatedImpl` has already run `PlayDataFragment`'s `loadDefaultData(2)`, so
        // both calls happen in that order.
        loadDefaultData(1);

        final View mainPanel = view.findViewById(R.id.ll_main_panel);
        countDownView = (TimerCountDownView) view.findViewById(R.id.count_down);
        final View logoView = view.findViewById(R.id.iv_logo);
        //展示时动画
        enterAnimSet = new AnimatorSet();
        // The panel grows from 0 to full size while the logo grows from 0 to eight times its size.
        // The exit set below runs the same values in reverse.
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(mainPanel, "scaleX", 0.0F, 1.0F);
        ObjectAnimator animY1 = ObjectAnimator.ofFloat(mainPanel, "scaleY", 0.0F, 1.0F);
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(logoView, "scaleX", 0.0f, 8.0f);
        ObjectAnimator animY2 = ObjectAnimator.ofFloat(logoView, "scaleY", 0.0F, 8.0F);
        enterAnimSet.playTogether(animX1, animY1, animX2, animY2);
        enterAnimSet.setDuration(500L);
        enterAnimSet.setInterpolator(new DecelerateInterpolator());
        enterAnimSet.start();
        // The listener is added after `start()`. This still works because the end event arrives
        // about 500 ms later, long after this method returns.
        enterAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                countDownView.start();
                // The root turns white only after the scale-in. The exit animation's start resets
                // it to 0 (transparent), so the host's transparent container shows around the
                // shrinking panel.
                getRootView().setBackgroundColor(getResources().getColor(R.color.white));
            }
        });

        //返回时动画
        exitAnimSet = new AnimatorSet();
        ObjectAnimator animX3 = ObjectAnimator.ofFloat(mainPanel, "scaleX", 1.0f, 0.0f);
        ObjectAnimator animY3 = ObjectAnimator.ofFloat(mainPanel, "scaleY", 1.0F, 0.0F);
        ObjectAnimator animX4 = ObjectAnimator.ofFloat(logoView, "scaleX", 8.0f, 0.0F);
        ObjectAnimator animY4 = ObjectAnimator.ofFloat(logoView, "scaleY", 8.0F, 0.0F);

        exitAnimSet.playTogether(animX3, animY3, animX4, animY4);
        exitAnimSet.setDuration(500L);
        exitAnimSet.setInterpolator(new DecelerateInterpolator());
        exitAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                getRootView().setBackgroundColor(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If data is still loading, nothing is sent here. `onGet` sees the finished
                // countdown when the data lands and calls `notifyEnter` itself.
                if (!isLoading()) {
                    notifyEnter(result);
                }
            }
        });

        countDownView.setOnCountDownListener(new TimerCountDownView.CountDownListener() {
            @Override
            public void onCountDownFinished() {
                // The countdown's end is the only trigger for the exit animation, so this path
                // reaches `notifyEnter` no sooner than 500 ms after the countdown.
                exitAnimSet.start();
            }
        });
    }

    @Override
    public Response onProcess(int actionId, int jobId, Object... params) {
        Response result = null;
        switch (requestType) {
            case 1:
                // Each case builds its URL and parses the reply into a new `EvaluateData`. Only
                // case 3 uses the book and section ids read from the arguments.
                String urls = ApiRequestBuilder.getEvaluateQuestionUrl();
                result = new HttpTask<>().request(urls, new EvaluateData());
                break;
            case 3:
                urls = ApiRequestBuilder.getBookQuestionUrl(bookId, sectionId);
                result = new HttpTask<>().request(urls, new EvaluateData());
                break;
            case 4:
                urls = ApiRequestBuilder.getUpgradeQuestionUrl();
                result = new HttpTask<>().request(urls, new EvaluateData());
                break;
        }
        return result;
    }

    @Override
    public void onGet(int actionId, int jobId, Response result, Object... params) {
        super.onGet(actionId, jobId, result, params);
        if (result == null) {
            // A null response closes this screen and shows a long failure toast, and `notifyEnter`
            // is never called.
            completeAndFinish();
            ToastUtils.showLongToast(getContext(), "获取数据失败");
        } else {
            this.result = (EvaluateData) result;
            // `countDownView` is null only if data arrives before the view exists. The stored
            // result is then picked up later by the exit animation's end.
            if (countDownView != null && countDownView.isFinished()) {
                notifyEnter(result);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always returns true for back, so the user cannot leave during the intro. Other keys go
        // to the base class.
        return (keyCode == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Listeners are removed before `cancel`, because cancelling an `AnimatorSet` fires
        // `onAnimationEnd`. That would otherwise start the countdown or call `notifyEnter` on a
        // destroyed screen.
        enterAnimSet.removeAllListeners();
        enterAnimSet.cancel();

        exitAnimSet.removeAllListeners();
        exitAnimSet.cancel();

        countDownView.stop();
    }
}
