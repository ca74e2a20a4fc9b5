/*
 * Parses the user's reading level page: stars held and stars needed to upgrade, the level number
 * and image, and a list of reading plan entries. Each element of the list array becomes a
 * ReadingPlanItem that holds a single BookListInfo. Its name and readType are overwritten from the
 * element's categoryName and readType after construction.
 */
package cn.cyvorio.reader.base.model;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadLevelInfo extends Response {
    public int hadStars;    // 已有星数
    public int upgradeNeedStars;    // 升级所需的星数
    public String categoryName;
    public int readLevel;
    public String readLevelImage;
    public List<ReadingPlanItem> list;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data.has("data")) {
            JSONObject jsonObject = data.optJSONObject("data");
            hadStars = jsonObject.optInt("hadStars");
            upgradeNeedStars = jsonObject.optInt("upgradeNeedStars");
            readLevel = jsonObject.optInt("readLevel");
            categoryName = jsonObject.optString("categoryName");
            readLevelImage = jsonObject.optString("readLevelImage");
            // Replaced with a fresh list on each parse that finds data, so earlier entries are
            // dropped.
            list = new ArrayList<>();
            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null) {
                for (int i=0; i<array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    // Every entry is built with argument 0 and then given a one-element bookLists
                    // list.
                    ReadingPlanItem item = new ReadingPlanItem(0);
                    BookListInfo listInfo = new BookListInfo(json);
                    // BookListInfo reads name from bookListName, so the category name is copied in
                    // afterwards. Its constructor also never sets readType.
                    listInfo.name = json.optString("categoryName");
                    listInfo.readType = json.optInt("readType");
                    // This local list shadows the field, which is why the field is written as
                    // this.list below.
                    List<BookListInfo> list = new ArrayList<>();
                    list.add(listInfo);
                    item.bookLists = list;
                    this.list.add(item);
                }
            }
        }
    }
}
