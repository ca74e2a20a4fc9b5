/*
 * Parses the coin store response into the user's coin balance and the products offered for
 * purchase. parse reads data.userCoin and wraps each coinList element in a CoinProduct. Each
 * product carries a server-set isCheck flag and a separate local selected flag.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinList extends Response implements Serializable {

    public String userCoin;     // 用户的阅读币
    public List<CoinProduct> coinList = new ArrayList<>(); // 商品列表

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        JSONObject jsonObject = data.optJSONObject("data");
        // The balance is kept as a string, exactly as the server formats it.
        userCoin = jsonObject.optString("userCoin");
        JSONArray coinArray = jsonObject.optJSONArray("coinList");
        // When coinList is absent, the list stays empty.
        if (coinArray != null) {
            for (int i=0; i<coinArray.length(); i++) {
                CoinProduct coinProduct = new CoinProduct(coinArray.optJSONObject(i));
                coinList.add(coinProduct);
            }
        }

    }

    /**
     * 阅读币
     */
    public static class CoinProduct implements Serializable {
        public String id;
        public String amount;   // 商品数量
        public String description;
        public String price;
        public String iconUrl;  // 图标链接
        public String coinDescription;
        public boolean isCheck;
        /**
         * Local selection state, never read from JSON. It starts false whatever isCheck holds.
         */
        public boolean selected = false;

        public CoinProduct(JSONObject data) {
            id = data.optString("id");
            amount = data.optString("amount");
            description = data.optString("description");
            price = data.optString("price");
            iconUrl = data.optString("iconUrl");
            coinDescription = data.optString("coinDescription");
            // Only 1 counts as checked.
            isCheck = data.optInt("isCheck") == 1;
        }
    }
}
