/*
 * Shows a grid of coin top-up products fetched for a required price, lets the user pick one
 * product and a payment channel, and opens the payment scene after a confirmation dialog.
 * onViewCreatedImpl builds the grid with a header that mirrors the chosen product and a footer
 * holding the two channel rows, then calls loadData. onProcess fetches the CoinList, onGet copies
 * it into mChargeItems, and refreshData marks the preselected item. Selection state lives in
 * mCurrentChargeItem, lastIndex, the items' selected flags and currentChannel, and the dialog's
 * confirm button reads all of it. A pay-success broadcast triggers the same reload.
 */
package cn.cyvorio.reader.modules.payment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.fragment.BaseSceneFragment;
import cn.cyvorio.reader.base.model.CoinList;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.SimpleClickListener;
import cn.cyvorio.reader.modules.payment.adapter.PaymentChargeAdapter;
import cn.cyvorio.reader.stats.AnalyticsUtil;
import cn.cyvorio.reader.widgets.BaseDialog;
import cn.cyvorio.reader.widgets.ReadingDialog;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.network.Response;
import com.solsabex.framework.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 去充值
 */
@Scene("scene_payment_charge")
public class PaymentChargeFragment extends BaseSceneFragment {

    /**
     * Action codes passed to loadData. Only ACTION_GET_DATA is handled in onProcess and onGet;
     * ACTION_PAY is only ever passed as the type argument.
     */
    public static final int ACTION_GET_DATA = 1;
    public static final int ACTION_PAY = 2;

    /**
     * Argument key for the price this top-up must cover. It is read once in onViewCreatedImpl and
     * sent with the coin list request, and Bundle.getInt gives 0 when the key is absent.
     */
    public static final String PRODUCT_PRICE = "product_price";
    private int mProductPrice = 0;
    @AttachViewId(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place on each load, so
     * the adapter and the item click handler index the same objects.
     */
    private List<CoinList.CoinProduct> mChargeItems = new ArrayList<>();
    private PaymentChargeAdapter mAdapter;

    private TextView mTvCoin;
    private TextView mTvUserCoin;
    private TextView mTvDesc;
    private ImageView mIvIcon;
    private RelativeLayout mRlWechat;
    private RelativeLayout mRlAlipay;
    @AttachViewId(R.id.tv_pay)
    TextView mTvPay;

    private CoinList mOnlineChargeListInfo;
    private CoinList.CoinProduct mCurrentChargeItem;
    /**
     * Channel code sent to the payment scene. It starts as "wx" to match the WeChat row selected
     * in onViewCreatedImpl, and only the footer row clicks change it.
     */
    private String currentChannel = "wx";
    /**
     * Data position, not adapter position, of the previously selected item, so its row can be
     * redrawn as unselected on the next tap.
     */
    private int lastIndex = 0;

    /**
     * The two row cases keep exactly one channel row selected and currentChannel in step with it.
     */
    private SimpleClickListener mBaseOnClickListener = new SimpleClickListener() {

        @Override
        public void onClick(View v) {
            super.onClick(v);

            switch (v.getId()) {
                case R.id.rl_wechat: {
                    currentChannel = "wx";
                    mRlWechat.setSelected(true);
                    mRlAlipay.setSelected(false);
                }
                break;

                case R.id.rl_alipay: {
                    currentChannel = "alipay";
                    mRlWechat.setSelected(false);
                    mRlAlipay.setSelected(true);
                }
                break;

                case R.id.tv_pay: {
                    // No selection check is made here; the dialog's confirm handler skips
                    // navigation when mCurrentChargeItem is null.
                    AnalyticsUtil.onEvent("b_add_buy_icon");

                        showPayDialog();

                }
                break;
            }
        }
    };

    private void showPayDialog() {
        final ReadingDialog dialog = BaseDialog.createCenterDialog(getActivity(), ReadingDialog.class, 0x26);
        dialog.setIconWithOffset(R.drawable.icon_check_version_dialog, 0x28);
        dialog.setTitle("支付确认");
        dialog.setTitleStyle(Color.parseColor("#848494"), 20, false);
        dialog.setSubTitleStyle(Color.parseColor("#b3b3c7"), 16, false);
        dialog.setSubTitleText("小朋友,如果要购买的话一定要把手机交给父母哦");
        dialog.setCloseVisible(false);
        dialog.setOkButton("我是父母,去支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on confirm whether or not a product is selected; the analytics
                // event and navigation happen only when one is.
                dialog.dismiss();
                if (mCurrentChargeItem != null) {
                    AnalyticsUtil.onEvent("b_add_buy_confirm");
                    // Builds the payment scene arguments. The name is the amount plus a coin
                    // suffix, so amount 60 gives "60阅读币". Description and price are turned into
                    // strings with + "", so a null becomes "null" rather than failing.
                    Bundle map = new Bundle();
                    map.putInt("payment_come_from", PaymentFragment.PAYMENT_READING_CARD);
                    map.putString("productID", mCurrentChargeItem.id);
                    map.putString("product_name", mCurrentChargeItem.amount + "阅读币");
                    map.putString("product_desc", mCurrentChargeItem.description + "");
                    map.putString("product_price", mCurrentChargeItem.price + "");
                    map.putString(PaymentFragment.PAYMENT_CHANNEL, currentChannel);
                    getUIFragmentHelper().openScene("payment", map);
                }


            }
        });

        dialog.show(this);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {

        AnalyticsUtil.onEvent("p_buy_coin_loading");
        return View.inflate(getActivity(), R.layout.fragment_payment_charge, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        getTitleBar().setTitle("请选择充值金额");
        // This must be read before the loadData call below, because onProcess builds the list URL
        // from it.
        mProductPrice = getArguments().getInt(PRODUCT_PRICE);
        // Three columns, matching the span count given to the spacing decoration.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new PaymentChargeAdapter(mChargeItems);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3));
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Here position indexes mChargeItems directly; the header offset applies only to
                // the notify calls below.
                mCurrentChargeItem = mChargeItems.get(position);
                refreshTop(mCurrentChargeItem);
                // Clears every other flag so only the tapped item is marked. For example, with
                // lastIndex 0, a tap at position 2 redraws adapter rows 1 and 3, and lastIndex
                // becomes 2.
                for (int i = 0; i < mChargeItems.size(); i++) {
                    if (i == position) {
                        mChargeItems.get(i).selected = true;
                    } else {
                        mChargeItems.get(i).selected = false;
                    }
                }
                // adapter positions are shifted by one for the header view
                mAdapter.notifyItemChanged(lastIndex + 1);
                mAdapter.notifyItemChanged(position + 1);
                lastIndex = position;
            }
        });
        // The header's views are looked up once and kept in fields; refreshTop and refreshData
        // write to them after each load and tap.
        View headView = View.inflate(getActivity(), R.layout.fragment_payment_charge_header, null);
        mTvCoin = (TextView) headView.findViewById(R.id.tv_coin);
        mTvUserCoin = (TextView) headView.findViewById(R.id.tv_user_coin);
        mTvDesc = (TextView) headView.findViewById(R.id.tv_desc);
        mIvIcon = (ImageView) headView.findViewById(R.id.iv_icon);
        mAdapter.addHeaderView(headView);
        View footerView = View.inflate(getActivity(), R.layout.fragment_payment_charge_footer, null);
        mRlWechat = (RelativeLayout) footerView.findViewById(R.id.rl_wechat);
        mRlWechat.setOnClickListener(mBaseOnClickListener);
        mRlWechat.setSelected(true);
        mRlAlipay = (RelativeLayout) footerView.findViewById(R.id.rl_alipay);
        mRlAlipay.setOnClickListener(mBaseOnClickListener);
        mRlAlipay.setSelected(false);
        mAdapter.addFooterView(footerView);
        mRecyclerView.setAdapter(mAdapter);
        mTvPay.setOnClickListener(mBaseOnClickListener);
        loadData(ACTION_GET_DATA, ACTION_PAY);
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
    }

    @Override
    public Response onProcess(int action, int type, Object... items) {

        Response response = null;
        if (action == ACTION_GET_DATA) {
            // Builds the coin list request from the price received in the arguments; other actions
            // fall through to the base class.
            String url = ApiRequestBuilder.getPayCoinListUrl(mProductPrice);
            HttpTask<CoinList> task = new HttpTask<CoinList>();
            response = task.get(url, new CoinList());
        } else {
            response = super.onProcess(action, type, items);
        }

        return response;
    }

    @Override
    public void onGet(int action, int type, Response response, Object... items) {

        super.onGet(action, type, response, items);

        if (action == ACTION_GET_DATA) {
            // The cast holds because onProcess created a CoinList for this action.
            mOnlineChargeListInfo = (CoinList) response;
            // Refilled in place rather than reassigned, so the adapter keeps the same list object.
            mChargeItems.clear();
            mChargeItems.addAll(mOnlineChargeListInfo.coinList);
            refreshData();
        }
    }

    private void refreshData() {

        // Every item the server flags with isCheck gets selected set to true, but the last flagged
        // one becomes mCurrentChargeItem and lastIndex.
        for (int i = 0; i < mChargeItems.size(); i++) {
            if (mChargeItems.get(i).isCheck) {
                lastIndex = i;
                mCurrentChargeItem = mChargeItems.get(i);
                mCurrentChargeItem.selected = true;
            }
        }
        refreshTop(mCurrentChargeItem);
        mTvUserCoin.setText("现在持有" + mOnlineChargeListInfo.userCoin);

        mAdapter.setNewData(mChargeItems);
    }

    /**
     * Fills the header with the given product's amount, description and icon; called after each
     * load and each item tap.
     */
    private void refreshTop(CoinList.CoinProduct currentChargeItem) {
        mTvCoin.setText(currentChargeItem.amount + "读书币");
        mTvDesc.setText(currentChargeItem.description);
        ImageLoader.getInstance().display(currentChargeItem.iconUrl, mIvIcon, 0);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {

        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // A pay-success broadcast reloads the list, so the held coin balance and the preselection
        // come from the server again.
        if ("cn.cyvorio.reader.action_living_pay_success".equals(action)) {
            loadData(ACTION_GET_DATA, ACTION_PAY);
        }
    }
}
