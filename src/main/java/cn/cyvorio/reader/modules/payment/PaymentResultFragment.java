/*
 * Shows the final payment outcome from the JSON string passed in the arguments under
 * PAYMENT_RESULT. onCreateImpl reads the arguments, and onViewCreatedImpl binds the views and then
 * calls paymentResult, which picks the success or failure layout from the JSON status. On success
 * it also stores the payment channel per user and, for reading-card payments, notifies the friend
 * scenes listed by getFriendIds. Both buttons just finish the scene.
 */
package cn.cyvorio.reader.modules.payment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.scale.PriceFormatter;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define receiving resources Fragment, this Fragment for the information not by onGet callback
 * data, Then fill into control.
 */
@Scene("payment_result")
public class PaymentResultFragment extends BaseSceneFragment {
    /**
     * Only this status counts as success; any other value, including the 20000 sent by
     * PaymentFragment, shows the failure layout.
     */
    public static final String PAY_RESULT_SUCCESS = "99999";
    public static final String LAST_SUCCESS_PAYMENT_CHANNEL = "last_success_payment_channel";
    public static final String REFRESH_PAYMENT_LIST = "refresh_payment_list";
    /**
     * 支付结果信息
     */
    private String resultJson;
    /**
     * 商品Id
     */
    private String productID;
    /**
     * 支付结果的标题
     */
    private TextView mPayTitle;
    /**
     * 支付结果的描述
     */
    private TextView mPayDesc;
    /**
     * 支付结果的图标
     */
    private ImageView mPayIcon;

    /**
     * 支付结果情况,成功和失败的情况下显示不同控件
     */
    private LinearLayout mPayFail, mPaySuccess;
    /**
     * 支付成功的标题
     */
    private TextView mPaySuccessTitle;
    /**
     * 支付成功的描述
     */
    private TextView mPaySuccessDesc;

    /**
     * 支付成功的价格
     */
    private TextView mPaySuccessPrice;

    /**
     * 支付成功确定按钮
     */
    private TextView mPayConfirm;

    /**
     * 查看购买的课程数目
     */
    private TextView mPayCount;

    /**
     * 支付使用的中转Fragment,统计页面
     */
    private int mFrom;

    /**
     * 充值的渠道
     *
     * @see PaymentFragment#CHANNEL_ALIPAY
     * @see PaymentFragment#CHANNEL_WECHAT
     */
    private String mPaymentChannel;


    /**
     * 视频面板
     */
    private View mLlVideoPanel;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // These arguments are the bundle PaymentFragment copied forward, so the keys are its own
        // plus PAYMENT_RESULT.
        productID = getArguments().getString("productID");
        resultJson = getArguments().getString(PaymentFragment.PAYMENT_RESULT);
        mFrom = getArguments().getInt("payment_come_from");
        mPaymentChannel = getArguments().getString(PaymentFragment.PAYMENT_CHANNEL);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("");
        return View.inflate(getActivity(), R.layout.layout_payment_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        mPayTitle = (TextView) view.findViewById(R.id.tv_payment_result_status_title);
        mPayDesc = (TextView) view.findViewById(R.id.tv_payment_result_status_desc);
        mPayIcon = (ImageView) view.findViewById(R.id.iv_payment_result_icon);
        mPayFail = (LinearLayout) view.findViewById(R.id.ll_payment_fail_pannel);
        mPaySuccess = (LinearLayout) view.findViewById(R.id.ll_payment_success_pannel);
        mPayConfirm = (TextView) view.findViewById(R.id.tv_payment_result_confirm);
        mPayCount = (TextView) view.findViewById(R.id.tv_payment_result_student_count);
        mPaySuccessTitle = (TextView) view.findViewById(R.id.tv_payment_result_title);
        mPaySuccessDesc = (TextView) view.findViewById(R.id.tv_payment_result_desc);
        mPaySuccessPrice = (TextView) view.findViewById(R.id.tv_payment_result_price);

        // The views must be bound before this call, since paymentResult writes to them.
        paymentResult();
    }

    /**
     * 填充支付订单状态数据
     */
    private void paymentResult() {
        try {
            // Malformed JSON throws here and is caught below, which leaves the layout's default
            // views untouched.
            JSONObject object = new JSONObject(resultJson);
            // The raw result is logged only for environment modes 1 and 2.
            int mode = PrefsHelper.getInt("debug_env_mode", ApiRequestBuilder.getEnvironment());
            switch (mode) {
                case 1:
                case 2:
                    Logger.log("", object.toString());
                    break;
            }

            if (PAY_RESULT_SUCCESS.equals(object.optString("status"))) {
                // The key is the constant joined with the user name, so each user keeps their own
                // last successful channel.
                PrefsHelper.putString(LAST_SUCCESS_PAYMENT_CHANNEL + AppUtils.getUserName(), mPaymentChannel);
                // Reading-card payments send a success action to the friend scenes returned by
                // getFriendIds.
                if (mFrom == PaymentFragment.PAYMENT_READING_CARD) {
                    Bundle bundle = new Bundle();
                    bundle.putString("friend_action", "cn.cyvorio.reader.action_living_pay_success");
                    notifyFriendsDataChange(bundle);
                }
                mPayFail.setVisibility(View.GONE);
                mPayTitle.setText("");
                mPayDesc.setText("支付成功,加减乘除乐不停!");
                mPayIcon.setImageResource(R.drawable.payment_success_icon);
                mPaySuccessTitle.setText(getArguments().getString("product_name"));
                mPaySuccessPrice.setText("" + PriceFormatter.format(getArguments().getString("product_price")));
                String desc = getArguments().getString("product_desc");
                // The literal string null, in any letter case, is treated like an empty
                // description.
                if (!TextUtils.isEmpty(desc) && !"null".equalsIgnoreCase(desc)) {
                    mPaySuccessDesc.setText(com.solsabex.framework.app.text.TextFormatter.format(desc));
                } else {
                    mPaySuccessDesc.setText("");
                }
                mPayConfirm.setText("");
                // The listeners are field initialisers, so they already exist when paymentResult
                // runs from onViewCreatedImpl.
                mPayConfirm.setOnClickListener(onSuccessPaymentListener);
            } else {
                // Failure hides both panels and the count view, leaving only the title,
                // description, icon and confirm button.
                mPaySuccess.setVisibility(View.GONE);
                mPayFail.setVisibility(View.GONE);
                mPayCount.setVisibility(View.GONE);
                mPayTitle.setText("");
                mPayDesc.setText("");
                mPayIcon.setImageResource(R.drawable.payment_fail_icon);
                mPayConfirm.setText("");
                mPayConfirm.setOnClickListener(onFailPaymentListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 成功时确定按钮点击事件
     */
    private View.OnClickListener onSuccessPaymentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * 失败时按钮点击事件
     */
    private View.OnClickListener onFailPaymentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Only reading-card payments have friend scenes; any other source returns null.
        if (mFrom == PaymentFragment.PAYMENT_READING_CARD) {
            return new String[]{"scene_payment_charge", "scene_payment_exchange", "scene_readingPlanList"};
        }
        return null;
    }
}
