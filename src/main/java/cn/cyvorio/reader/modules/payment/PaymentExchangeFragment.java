/*
 * Confirms exchanging reading coins for a plan in the category passed in the arguments. On
 * creation it requests the plan details for that category; onGet stores them in
 * mOnlineExchangeInfo, and refreshData renders the name, days, balance and effective price. The
 * exchange button then does one of two things. If the effective price exceeds the balance, it
 * opens the charge scene for that price. Otherwise it posts the exchange with the category and the
 * plan's productId. A successful exchange notifies the friend scenes and closes this one, and a
 * pay-success broadcast reloads the details.
 */
package cn.cyvorio.reader.modules.payment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.ReadingPlan;
import cn.cyvorio.reader.base.model.TeacherInfo;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.SimpleClickListener;
import cn.cyvorio.reader.scale.ReaderStatHelper;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.pair.StringPair;
import com.solsabex.framework.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 确认兑换
 */
@Scene("scene_payment_exchange")
public class PaymentExchangeFragment extends BaseSceneFragment {

    /**
     * Argument key for the category id, read in onViewCreatedImpl and sent with both requests.
     */
    public static final String CATEGORY_ID = "category_id";
    private String categoryId;

    private static final int ACTION_LOAD_INFO = 0x01;
    private static final int ACTION_EXCHANGE = 0x02;

    private ReadingPlan mOnlineExchangeInfo;
    /**
     * True when the plan has no discount, meaning price equals discountPrice. It decides which of
     * the two prices the balance check, the displayed cost and the charge price use. Only
     * refreshData sets it, so the initial true holds until the details load.
     */
    private boolean isOriginPrice = true;

    @AttachViewId(R.id.tv_name)
    TextView mTvName;
    @AttachViewId(R.id.tv_time)
    TextView mTvTime;
    @AttachViewId(R.id.tv_desc)
    TextView mTvDesc;
    @AttachViewId(R.id.tv_coin_count)
    TextView mTvCoinCount;
    @AttachViewId(R.id.tv_user_coin)
    TextView mTvUserCoin;
    @AttachViewId(R.id.tv_exchange)
    TextView mTvExchange;
    @AttachViewId(R.id.tv_discount)
    TextView mTvDiscount;

    private SimpleClickListener mBaseOnClickListener = new SimpleClickListener() {

        @Override
        public void onClick(View v) {
            super.onClick(v);

            switch (v.getId()) {
                case R.id.tv_exchange: {
                    // When the balance is too low, this opens the charge scene with the missing
                    // price instead of exchanging. Taps before ACTION_LOAD_INFO has returned a plan
                    // are ignored, because mOnlineExchangeInfo is still null.
                    if (mOnlineExchangeInfo == null) {
                        break;
                    }
                    // Worked example: with price 100, discountPrice 80 and userCoin 50,
                    // isOriginPrice is false and 80 > 50, so the charge scene opens with
                    // PRODUCT_PRICE 80. With userCoin 90, the exchange is posted instead.
                    if ((isOriginPrice ? mOnlineExchangeInfo.price : mOnlineExchangeInfo.discountPrice) > mOnlineExchangeInfo.userCoin) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(PaymentChargeFragment.PRODUCT_PRICE, isOriginPrice ? mOnlineExchangeInfo.price : mOnlineExchangeInfo.discountPrice);
                        getUIFragmentHelper().openScene("scene_payment_charge", bundle);
                    } else {
                        // onProcess ignores the type argument for both of this scene's actions.
                        loadData(ACTION_EXCHANGE, 2);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_payment_exchange, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("确认兑换");
        // categoryId must be set before the loadData call below, because the details URL is built
        // from it.
        categoryId = getArguments().getString(CATEGORY_ID);
        mTvExchange.setOnClickListener(mBaseOnClickListener);
        loadData(ACTION_LOAD_INFO, 2);
    }

    @Override
    public Response onProcess(int action, int type, Object... objects) {
        Response response;
        if (action == ACTION_LOAD_INFO) {
            String url = ApiRequestBuilder.getConfirmProductUrl(categoryId);
            HttpTask<ReadingPlan> task = new HttpTask<ReadingPlan>();
            response = task.get(url, new ReadingPlan());
        } else if (action == ACTION_EXCHANGE) {
            String url = ApiRequestBuilder.getExchangeProductUrl();
            ArrayList<StringPair> pairList = new ArrayList<StringPair>();
            pairList.add(new StringPair("categoryId", categoryId));
            // mOnlineExchangeInfo is non-null here because the click handler starts
            // ACTION_EXCHANGE only after the details have loaded.
            pairList.add(new StringPair("productId", mOnlineExchangeInfo.productId));

            HttpTask<TeacherInfo> task = new HttpTask<TeacherInfo>();
            response = task.post(url, pairList, new TeacherInfo());
        } else {
            response = super.onProcess(action, type, objects);
        }
        return response;
    }

    @Override
    public void onGet(int action, int type, Response response, Object... items) {

        super.onGet(action, type, response, items);
        if (action == ACTION_LOAD_INFO) {
            mOnlineExchangeInfo = (ReadingPlan) response;
            refreshData();
        } else if (action == ACTION_EXCHANGE) {
            TeacherInfo exchangeResult = (TeacherInfo) response;
            Bundle bundle = new Bundle();
            // The notification carries "action_exchange_success" under friend_action, the same key
            // that onFriendsDataChange handlers read.
            bundle.putString("friend_action", "action_exchange_success");
            notifyFriendsDataChange(bundle);
            showDialog(exchangeResult);
            ToastUtils.showLongToast(getActivity(), "兑换成功");
            // The broadcast, the toast and the stat update all run before finish closes this
            // scene.
            ReaderStatHelper.update(ReaderStatHelper.getCurrent());
            finish();
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Returns three scene ids as this scene's friends for the framework's friend data-change
        // calls.
        return new String[]{
                "scene_growth_plan_details",
                "scene_book_list_details",
                "scene_readingPlanList",
        };
    }

    private void showDialog(TeacherInfo exchangeResult) {
    }

    private void refreshData() {

        mTvName.setText(mOnlineExchangeInfo.categoryName + "");
        mTvTime.setText(mOnlineExchangeInfo.planDays + "天");
        mTvDesc.setText(mOnlineExchangeInfo.desc + "");
        mTvUserCoin.setText(mOnlineExchangeInfo.userCoin + "阅读币");

        // Derived again on every load, so a discount that appears or ends between reloads switches
        // which price is shown and checked.
        isOriginPrice = (mOnlineExchangeInfo.price == mOnlineExchangeInfo.discountPrice);
        // The struck-through original price shows only when a discount applies; price 100 with
        // discountPrice 80 shows 100 struck out beside 80.
        mTvDiscount.setVisibility(mOnlineExchangeInfo.price == mOnlineExchangeInfo.discountPrice ? View.GONE : View.VISIBLE);
        mTvDiscount.setText(mOnlineExchangeInfo.price + "阅读币");
        mTvDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mTvCoinCount.setText(isOriginPrice ? mOnlineExchangeInfo.price + "" : mOnlineExchangeInfo.discountPrice + "");

        // Uses the same comparison as the click handler, so the button text and the click
        // behaviour agree.
        if ((isOriginPrice ? mOnlineExchangeInfo.price : mOnlineExchangeInfo.discountPrice) > mOnlineExchangeInfo.userCoin) {
            mTvExchange.setText("余额不足，去充值");
        } else {
            mTvExchange.setText("立即兑换");
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {

        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // After a successful top-up the details reload, updating userCoin, the balance check and
        // the button text.
        if ("cn.cyvorio.reader.action_living_pay_success".equals(action)) {
            loadData(ACTION_LOAD_INFO, 2);
        }
    }
}
