/*
 * Runs one payment from the first request to the result scene. When the view is created it
 * requests a charge from the server and hands the returned charge data to the Ping++
 * PaymentActivity. After the user confirms in a dialog, it polls the server for verification every
 * 2 seconds. Network work runs in onProcess, and replies arrive in onGet or onFail keyed by
 * ACTION_LOAD_CHARGE or ACTION_LOAD_VERIFY. mChargeId, verifyCount, mStartTime and mCanBack are
 * shared between these callbacks and the delayed polling runnable. Outcomes go to the
 * payment_result scene as a JSON string, and this scene finishes when that one reports back.
 */
package cn.cyvorio.reader.modules.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.PaymentResultInfo;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.modules.payment.dialog.PaymentFinishDialog;
import cn.cyvorio.reader.widgets.BaseDialog;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.navigate.SceneNavigator;
import com.solsabex.framework.utils.MainThreadUtils;
import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.framework.utils.ToastUtils;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.PingppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付业务
 * <p/>
 * 1. 加载Charge
 * 2. 支付
 * 3. 加载验证信息
 * <p/>
 */
@Scene("payment")
public class PaymentFragment extends BaseSceneFragment {
    public static final String PAYMENT_CHANNEL = "payment_channel";//选择充值渠道
    public static final String PAYMENT_RESULT = "payment_result";//支付结果
    public static final String PAYMENT_PRODUCT_TYPE = "product_type";// 产品类型
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_WECHAT = "";
    /**
     * This is the payment_come_from value for which onProcess builds requests and the result page
     * notifies its friend scenes; other values leave no request URL.
     */
    public static final int PAYMENT_READING_CARD = 1;
    /**
     * Used as both actionId and type in loadData; onProcess, onGet and onFail branch on the
     * actionId.
     */
    public static final int ACTION_LOAD_CHARGE = 1;
    public static final int ACTION_LOAD_VERIFY = 2;
    /**
     * 每次检测间隔2s
     */
    private static final int DELAY_TIME = 2000;
    /**
     * 支付标识
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * 开始验证支付结果次数
     */
    private static final int VERIFY_COUNT = 3;
    /**
     * 当前verify计数
     */
    private int verifyCount = 1;

    /**
     * 充值的渠道
     */
    private String mPaymentChannel;

    /**
     * 充值Charge ID
     */
    private String mChargeId;

    /**
     * 验证信息的orderId
     */
    private String mOrderId;
    /**
     * 产品ID
     */
    private String mProductID;
    /**
     * 开始支付时间,超过1分钟则放弃验证
     */
    private long mStartTime;
    /**
     * 支结果服务器返回
     */
    private PaymentResultInfo resultInfo;

    /**
     * The back key is swallowed until this is true. It turns true when the charge request fails or
     * when polling runs out of counted attempts.
     */
    private boolean mCanBack = false;

    /**
     * 来自
     */
    private int mComeFrom;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        // The debug environment override in prefs falls back to the build's environment. Mode 1
        // turns Ping++ logging on, modes 2 and 3 turn it off, and other values leave the flag
        // unchanged.
        int mode = PrefsHelper.getInt("debug_env_mode", ApiRequestBuilder.getEnvironment());
        switch (mode) {
            case 1:
                PingppLog.DEBUG = true;
                break;
            case 2:
            case 3:
                PingppLog.DEBUG = false;
                break;
        }

        setSlideable(false);
        setTitleStyle(1);
        // jump2PaymentResult later copies this same arguments bundle forward to the result scene.
        mPaymentChannel = getArguments().getString(PAYMENT_CHANNEL);
        mProductID = getArguments().getString("productID");
        mComeFrom = getArguments().getInt("payment_come_from");
        mOrderId = getArguments().getString("payment_order_id");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_payment, null);
        // showAfterPayQuestionDialog sets the content view transparent again before it shows its
        // dialog.
        view.setBackgroundColor(0x00000000);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        resultInfo = new PaymentResultInfo();
        // Starts step one, the charge request; its reply lands in onGet with ACTION_LOAD_CHARGE.
        loadData(PaymentFragment.ACTION_LOAD_CHARGE, PaymentFragment.ACTION_LOAD_CHARGE);
    }

    @Override
    public Response onProcess(int actionId, int type, Object... objects) {
        // Only PAYMENT_READING_CARD fills url. The builders' arrays are read as [0] and [1] for
        // the request, [2] as parameters and [3] as extra, so at least four entries are required.
        String[] url = new String[0];
        if (actionId == PaymentFragment.ACTION_LOAD_CHARGE) {
            switch (mComeFrom) {
                case PAYMENT_READING_CARD:
                    url = ApiRequestBuilder.buildPayRequest(mProductID, mPaymentChannel, "reader/pay/create-bill", null);
                    break;
            }
        } else if (actionId == PaymentFragment.ACTION_LOAD_VERIFY) {
            switch (mComeFrom) {
                case PAYMENT_READING_CARD:
                    // Verification is keyed by mChargeId, which onGet captures from an earlier
                    // reply, so a charge reply must have supplied one first.
                    url = ApiRequestBuilder.buildChargeRequest(mChargeId, "", "pingxx", "reader/pay/pay-verify", null);
                    break;
            }
        }
        resultInfo.requestParam = url[2];
        resultInfo.requestExtra = url[3];
        // resultInfo is replaced by the parsed reply, and that object is what is returned as the
        // Response.
        resultInfo = new HttpTask<PaymentResultInfo>().request(url[0], url[1], resultInfo);
        return resultInfo;
    }

    @Override
    public void onGet(int actionId, int type, Response response, Object... objects) {
        PaymentResultInfo result = (PaymentResultInfo) response;
        try {
            // The charge id is taken only once, from the first reply that carries one, and each
            // later verify request reuses it.
            if (TextUtils.isEmpty(mChargeId) && !TextUtils.isEmpty(result.chargeId)) {
                mChargeId = this.resultInfo.chargeId;
            }

            if (actionId == ACTION_LOAD_CHARGE) {
                // Code 80004 skips the payment activity and goes straight to polling, with the 60
                // s window starting now.
                if (result.code.equals("80004")) {
                    //开始轮训获取订单状态
                    mStartTime = SystemClock.currentThreadTimeMillis();
                    getVerifyInfo();
                    return;
                }
                // Otherwise data holds the charge passed to Ping++, and its outcome returns in
                // onActivityResult under REQUEST_CODE_PAYMENT.
                Intent intent = new Intent(getActivity(), PaymentActivity.class);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result.data);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                super.onGet(actionId, type, response, objects);
            } else if (actionId == ACTION_LOAD_VERIFY) {
                // 80003 schedules another poll; any other code ends loading and forwards data to
                // the result scene.
                if (result.code.equals("80003")) {
                    //继续轮训
                    getVerifyInfo();
                    return;
                }
                super.onGet(actionId, type, response, objects);
                jump2PaymentResult(result.data);
            }

        } catch (Exception e) {
            // Any exception here, including a null code in the reply, ends loading and shows the
            // error view instead of moving on.
            e.printStackTrace();
            super.onGet(actionId, type, response, objects);
            getUIFragmentHelper().getEmptyView().showError("");
        }
    }

    @Override
    public void onFail(int actionId, int type, Response response, Object... objects) {
        // A failed verify request is retried through the same delayed, counted poll. A failed
        // charge request frees the back key and lets the base class handle the failure.
        if (actionId == ACTION_LOAD_VERIFY) {
            getVerifyInfo();
            return;
        }
        mCanBack = true;
        super.onFail(actionId, type, response, objects);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Returning to this scene with a new intent asks the user about the payment, just as a
        // successful activity result does.
        super.onNewIntent(intent);
        //此处可以做处理,例如可以获取解析数据,也可以做弹窗之类
        showAfterPayQuestionDialog();
    }

    /**
     * 显示支付完成问题对话框
     */
    private void showAfterPayQuestionDialog() {
        getContentView().setBackgroundColor(0x00000000);
        final PaymentFinishDialog dialog =
                BaseDialog.create(getActivity(), PaymentFinishDialog.class, 35);
        // If create returns null, no dialog shows and verification does not start from this path.
        if (dialog != null) {
            dialog.setAlign(RelativeLayout.CENTER_IN_PARENT);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Confirming restarts the 60 s window and sends one verify request at once,
                    // without the delay and without raising verifyCount.
                    mStartTime = SystemClock.currentThreadTimeMillis();
                    loadData(ACTION_LOAD_VERIFY, ACTION_LOAD_VERIFY);
                }
            });
            dialog.show(this);
        }
    }

    /**
     * 获取充值订单状态
     */
    private void getVerifyInfo() {
        // Each call schedules one check after DELAY_TIME. Starting from verifyCount 1 with
        // VERIFY_COUNT 3, two verify requests are sent (count 2, then 3). The next scheduled check
        // jumps to the result page with status 20000 instead.
        MainThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Elapsed time is measured with SystemClock.currentThreadTimeMillis against
                // mStartTime. Once 60000 ms have passed, the runnable does nothing, so polling
                // stops with no request and no jump.
                if (SystemClock.currentThreadTimeMillis() - mStartTime < 60000L) {
                    if (verifyCount < VERIFY_COUNT) {
                        ++verifyCount;
                        loadData(ACTION_LOAD_VERIFY, ACTION_LOAD_VERIFY);
                    } else {
                        mCanBack = true;
                        showContent();
                        JSONObject result = new JSONObject();
                        try {
                            result.put("status", "20000");
                            jump2PaymentResult(result.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, DELAY_TIME);
    }

    /**
     * 跳转到支付结果页面
     */
    private void jump2PaymentResult(String result) {
        // Copying the arguments gives the result scene productID, channel, payment_come_from and
        // the product fields as well as the result JSON.
        Bundle bundle = new Bundle(getArguments());
        bundle.putString(PAYMENT_RESULT, result);
        // When the result scene reports back, this payment scene closes without animation.
        getUIFragmentHelper().showScene("payment_result", bundle, new SceneNavigator.SceneCallback() {
            @Override
            public void onSceneResult(String action, Object data) {
                finishWithOutAnim();
            }
        });
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //支付页面返回处理, 在此需按资源支付的结果进行对应处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // RESULT_OK is expected to carry extras holding pay_result and error_msg.
                    String result = data.getExtras().getString("pay_result");
                    String errorMsg = data.getExtras().getString("error_msg");
                    // success and in_process both wait for the user's confirmation before
                    // verifying. Every other pay_result goes straight to the result page with
                    // status 20000 and the error message, which that page renders as failure.
                    if ("success".equals(result) || "in_process".equals(result)) {
                        //支付成功，可处理一些业务逻辑
                        showAfterPayQuestionDialog();
                    } else if ("cancel".equals(result)) {
                        // 支付取消
                        ToastUtils.showShortToast(getActivity(), "");
                        JSONObject result2 = new JSONObject();
                        try {
                            result2.put("status", "20000");
                            result2.put("message", errorMsg);
                            jump2PaymentResult(result2.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("fail".equals(result)) {
                        //主要是针对微信发起支付报错的问题
                        if ("wx_app_not_support".equals(errorMsg)) {
                            ToastUtils.showShortToast(getActivity(), "请先启动微信,然后再尝试");
                        } else {
                            ToastUtils.showShortToast(getActivity(), "");
                        }
                        JSONObject result2 = new JSONObject();
                        try {
                            result2.put("status", "20000");
                            result2.put("message", errorMsg);
                            jump2PaymentResult(result2.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("invalid".equals(result)) {
                        ToastUtils.showShortToast(getActivity(), "");
                        JSONObject result2 = new JSONObject();
                        try {
                            result2.put("status", "20000");
                            result2.put("message", errorMsg);
                            jump2PaymentResult(result2.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        JSONObject result2 = new JSONObject();
                        try {
                            result2.put("status", "20000");
                            result2.put("message", errorMsg);
                            jump2PaymentResult(result2.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A cancelled or any other result code closes this scene without showing a result.
                case Activity.RESULT_CANCELED:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key except an allowed back press is consumed, so while mCanBack is false the user
        // cannot leave during loading or polling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCanBack) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
