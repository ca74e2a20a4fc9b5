/*
 * Parses a book detail response: prices and purchase/share flags, category info, progress lengths,
 * profile texts and the list of stories it contains. The class extends ActionResult, and parse
 * calls its parse first before it reads the nested data object.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookDetail extends ActionResult implements Serializable {

    public String coin;
    public String discountCoin;
    public boolean isBought;
    public boolean isShared;
    public int discount;
    public String shareUrl;
    public String categoryId;
    public String categoryName;
    public String coverUrl;
    public String description;
    public int currentLength;
    public int totalLength;
    public String bookProfile;
    public String readPlanProfile;
    /**
     * Filled only by parse, which appends to it.
     */
    public List<Book> storyList = new ArrayList<>();

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            coin = jsonObject.optString("coin");
            discountCoin = jsonObject.optString("discountCoin");
            // Integer flags where only 1 means true. isBought comes from the key isBuy.
            isBought = jsonObject.optInt("isBuy") == 1;
            isShared = jsonObject.optInt("isShared") == 1;
            discount = jsonObject.optInt("discount");
            shareUrl = jsonObject.optString("shareUrl");
            categoryId = jsonObject.optString("categoryId");
            categoryName = jsonObject.optString("categoryName");
            coverUrl =  jsonObject.optString("coverUrl");
            description =  jsonObject.optString("description");
            // Both lengths stay raw integers; no ratio is worked out here.
            currentLength = jsonObject.optInt("currentLength");
            totalLength = jsonObject.optInt("totalLength");
            bookProfile = jsonObject.optString("bookProfile");
            readPlanProfile = jsonObject.optString("readPlanProfile");
            JSONArray array = jsonObject.optJSONArray("storyList");
            // Elements that are not objects, or are empty {} objects, are skipped, so storyList
            // can be shorter than the array. For example, [{}, {"bookId":"7"}] gives one Book.
            for (int i=0; i<array.length(); i++) {
                if (array.optJSONObject(i) != null && array.optJSONObject(i).length() > 0) {
                    storyList.add(new Book(array.optJSONObject(i)));
                }
            }
        }
    }
}
