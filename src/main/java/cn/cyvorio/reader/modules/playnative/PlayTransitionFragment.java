package cn.cyvorio.reader.modules.playnative;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.base.model.EvaluateData;
import cn.cyvorio.reader.base.utils.RequestHelper;
import cn.cyvorio.reader.modules.playnative.view.TimerCountDownView;

import com.b.a.a_2;
import com.b.a.b;
import com.b.a.c;
import com.b.a.j;
import com.solsabex.framework.datasource.HttpTask;
import com.solsabex.framework.datasource.Response;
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
    private c exitAnimSet;

    //进入时动画
    private c enterAnimSet;

    private int requestType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);

        if (getArguments() != null) {
            // key_type selects the request in onProcess: 1, 3 or 4; any other value yields a null
            // response.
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
        loadDefaultData(1);

        final View mainPanel = view.findViewById(R.id.ll_main_panel);
        countDownView = (TimerCountDownView) view.findViewById(R.id.count_down);
        final View logoView = view.findViewById(R.id.iv_logo);
        //展示时动画
        enterAnimSet = new c();
        j animX1 = j.a(mainPanel, "scaleX", 0.0F, 1.0F);
        j animY1 = j.a(mainPanel, "scaleY", 0.0F, 1.0F);
        j animX2 = j.a(logoView, "scaleX", 0.0f, 8.0f);
        j animY2 = j.a(logoView, "scaleY", 0.0F, 8.0F);
        enterAnimSet.a(animX1, animY1, animX2, animY2);
        enterAnimSet.b(500L);
        enterAnimSet.a(new DecelerateInterpolator());
        // The enter set is started before its listener is added; the listener still receives the
        // end event.
        enterAnimSet.a();
        enterAnimSet.a(new b() {
            @Override
            public void b(a_2 animation) {
                super.b(animation);
                // The countdown starts only after the enter animation ends, and its finish starts
                // the exit animation.
                countDownView.start();
                getRootView().setBackgroundColor(getResources().getColor(R.color.white));
            }
        });

        //返回时动画
        exitAnimSet = new c();
        j animX3 = j.a(mainPanel, "scaleX", 1.0f, 0.0f);
        j animY3 = j.a(mainPanel, "scaleY", 1.0F, 0.0F);
        j animX4 = j.a(logoView, "scaleX", 8.0f, 0.0F);
        j animY4 = j.a(logoView, "scaleY", 8.0F, 0.0F);

        exitAnimSet.a(animX3, animY3, animX4, animY4);
        exitAnimSet.b(500L);
        exitAnimSet.a(new DecelerateInterpolator());
        exitAnimSet.a(new b() {
            @Override
            public void a(a_2 animation) {
                getRootView().setBackgroundColor(0);
            }

            @Override
            public void b(a_2 animation) {
                // If data is still loading, entry is deferred to onGet, which checks the countdown
                // state.
                if (!isLoading()) {
                    notifyEnter(result);
                }
            }
        });

        countDownView.setOnCountDownListener(new TimerCountDownView.CountDownListener() {
            @Override
            public void onCountDownFinished() {
                exitAnimSet.a();
            }
        });
    }

    @Override
    public Response onProcess(int actionId, int jobId, Object... params) {
        Response result = null;
        switch (requestType) {
            case 1:
                String urls = RequestHelper.getEvaluateQuestionUrl();
                result = new HttpTask<>().request(urls, new EvaluateData());
                break;
            case 3:
                urls = RequestHelper.getBookQuestionUrl(bookId, sectionId);
                result = new HttpTask<>().request(urls, new EvaluateData());
                break;
            case 4:
                urls = RequestHelper.getUpgradeQuestionUrl();
                result = new HttpTask<>().request(urls, new EvaluateData());
                break;
        }
        return result;
    }

    @Override
    public void onGet(int actionId, int jobId, Response result, Object... params) {
        super.onGet(actionId, jobId, result, params);
        if (result == null) {
            completeAndFinish();
            ToastUtils.showLongToast(getContext(), "获取数据失败");
        } else {
            this.result = (EvaluateData) result;
            // Entry happens here only if the countdown has already finished; otherwise the exit
            // animation's end does it, so data and countdown may arrive in either order.
            if (countDownView != null && countDownView.isFinished()) {
                notifyEnter(result);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave during the transition.
        return (keyCode == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Both animation sets are cancelled so their listeners cannot fire notifyEnter after
        // destruction; this assumes onViewCreatedImpl ran, as the sets are created there.
        enterAnimSet.f();
        enterAnimSet.b();

        exitAnimSet.f();
        exitAnimSet.b();

        countDownView.stop();
    }
}
