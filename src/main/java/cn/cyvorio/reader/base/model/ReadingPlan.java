/*
 * Parses a purchasable reading plan from the nested data object: its name, length in days, price
 * and discount price, the user's coin balance, a description and a product id.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

public class ReadingPlan extends Response implements Serializable {

    public String categoryName;
    public int planDays;
    /**
     * Prices and the balance are integers here, whereas CoinList keeps its balance as a string.
     */
    public int price;
    public int discountPrice; // 计划折扣
    public int userCoin;
    public String desc;
    public String productId;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            categoryName = jsonObject.optString("categoryName");
            planDays = jsonObject.optInt("planDays");
            price = jsonObject.optInt("price");
            discountPrice = jsonObject.optInt("discountPrice");
            userCoin = jsonObject.optInt("userCoin");
            desc = jsonObject.optString("desc");
            productId = jsonObject.optString("productId");
        }
    }
}
