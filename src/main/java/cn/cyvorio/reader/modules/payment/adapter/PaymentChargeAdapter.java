/*
 * Binds each coin product in the list to one row of the charge list. The base adapter calls
 * convert for each row, and convert passes the row to bindChargeItem. That method picks the
 * background from the product's selected flag, fills the price, coin amount and description texts,
 * and loads the icon from its URL.
 */
package cn.cyvorio.reader.modules.payment.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.reader.R;
import cn.cyvorio.reader.base.model.CoinList;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseQuickAdapter;
import cn.cyvorio.reader.widgets.recyclerviewadapter.BaseViewHolder;

import com.solsabex.framework.utils.ImageLoader;

import java.util.List;

public class PaymentChargeAdapter extends BaseQuickAdapter<CoinList.CoinProduct, BaseViewHolder> {

    public PaymentChargeAdapter(@Nullable List data) {
        super(R.layout.fragment_payment_charge_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CoinList.CoinProduct item) {
        bindChargeItem(helper, item);
    }

    protected void bindChargeItem(BaseViewHolder holder, CoinList.CoinProduct data) {
        RelativeLayout rlItem = holder.getView(R.id.rl_item);
        // Only the selected flag picks the background, so a row looks highlighted only after its
        // product's flag changes and the row is bound again.
        rlItem.setBackgroundResource(data.selected ? R.drawable.bg_corner_5_ffdd23 : R.drawable.bg_corner_5_white);

        TextView tvPrice = holder.getView(R.id.tv_price);
        // A price of 6 shows as "￥6 " with a trailing space, and an amount of 60 shows as "+60".
        tvPrice.setText("￥" + data.price + " ");
        TextView tvCoin = holder.getView(R.id.tv_coin);
        tvCoin.setText("+" + data.amount);

        TextView tvDesc = holder.getView(R.id.tv_desc);
        tvDesc.setText(data.coinDescription);

        ImageView ivIcon = holder.getView(R.id.iv_icon);
        ImageLoader.getInstance().display(data.iconUrl, ivIcon, 0);
    }

}
