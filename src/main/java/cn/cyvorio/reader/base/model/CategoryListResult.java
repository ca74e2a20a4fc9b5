/*
 * Parses a category listing response into one flat list of ReadingPlanItem rows plus a summary of
 * the user. After the base ActionResult parse, parse reads the "data" object. The user block
 * becomes a UserBaseInfo. Each element of the "categorys" array adds a header row and then zero or
 * more content rows built from BookListInfo entries. All rows of one category share the same
 * CategoryHeader instance, so the list can be rendered in order as each header followed by its
 * content.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.cyvorio.reader.base.utils.JsonUtils;

public class CategoryListResult extends ActionResult implements Serializable {

    /**
     * Rebuilt on every parse call. For each category the header item comes first, then that
     * category's content items in array order.
     */
    public List<ReadingPlanItem> categories;
    public UserBaseInfo userInfo;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");

        // Two alternative key names are passed for several fields inside UserBaseInfo, so either
        // spelling of those fields can be read.
        userInfo = new UserBaseInfo(data.optJSONObject("userBaseInfo"));

        JSONArray jsonArray = data.optJSONArray("categorys");
        categories = new ArrayList<ReadingPlanItem>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject header = jsonArray.optJSONObject(i).optJSONObject
                    ("header");
            ReadingPlanItem.CategoryHeader categoryHeader = new ReadingPlanItem.CategoryHeader();
            // Header items take the negated categoryType. For example, categoryType 2 gives type
            // -2, while the content items below use styleType unchanged and BookListInfo.readType
            // keeps the positive 2.
            categoryHeader.type = -header.optInt("categoryType");
            categoryHeader.categoryName = header.optString("categoryName");
            categoryHeader.categoryId =header.optString("categoryId");
            // Only the value 1 counts as having more; a missing key or any other number gives
            // false.
            categoryHeader.hasMore=header.optInt("hasMore")==1?true:false;
            ReadingPlanItem headerItem = new ReadingPlanItem(categoryHeader.type);
            headerItem.header = categoryHeader;
            categories.add(headerItem);
            JSONObject content = jsonArray.optJSONObject(i).optJSONObject
                    ("content");
            // A category with no content object, or with an empty list, still adds its header row.
            if (content == null) {
                continue;
            }

            int style = content.optInt("styleType");
            JSONArray contentList = content.optJSONArray("list");
            if (contentList == null || contentList.length() <= 0) {
                continue;
            }
            // Style 3 packs the whole list into one item, and every other style gets one item per
            // entry. With 4 entries, style 3 adds one item holding 4 BookListInfo, while style 1
            // adds 4 items holding one each.
            if (style == 3) {
                // all entries of this style share one item
                ReadingPlanItem item = new ReadingPlanItem(style);
                item.bookLists = new ArrayList<BookListInfo>();
                item.header = categoryHeader;
                for (int j = 0; j < contentList.length(); j++) {
                    JSONObject listObj = contentList.optJSONObject(j);
                    BookListInfo info = new BookListInfo(listObj);
                    info.readType = header.optInt("categoryType");
                    item.bookLists.add(info);
                }
                categories.add(item);
            } else {
                for (int j = 0; j < contentList.length(); j++) {
                    JSONObject listObj = contentList.optJSONObject(j);
                    ReadingPlanItem item = new ReadingPlanItem(style);
                    item.bookLists = new ArrayList<BookListInfo>();
                    item.header = categoryHeader;
                    BookListInfo info = new BookListInfo(listObj);
                    info.readType = header.optInt("categoryType");
                    item.bookLists.add(info);
                    categories.add(item);
                }
            }

        }
    }

    /**
     * User summary read with optX defaults, so missing keys become empty strings, 0 or false.
     */
    public static class UserBaseInfo implements Serializable {
        public String headPhoto;
        public String userName;
        public int level;

        public int hadStars;
        public int upgradeNeedStars;
        public int readCoin;
        public String readLevelImage;
        public boolean upgraded;
        public boolean firstRead;
        public int dailyReadStatus;
        public int dailyTaskStatus;
        public String readLevelUpgradeImage;
        /**
         * Starts empty and stays empty when the response has no upgradeList array.
         */
        public ArrayList<BookListEntry> upgradeList
                = new ArrayList<BookListEntry>();

        public UserBaseInfo(JSONObject obj) {
            this.headPhoto = obj.optString("headPhoto");
            this.userName = JsonUtils.getFirstString(obj,"userName","nickName");
            this.level = JsonUtils.getFirstInt(obj,"level","readLevel");
            this.hadStars = JsonUtils.getFirstInt(obj, "userHadStars",
                    "hadStars");
            this.upgradeNeedStars = JsonUtils.getFirstInt(obj, "upgradeSumStars",
                    "upgradeNeedStars");
            this.readCoin = obj.optInt("readCoin");
            this.readLevelImage = obj.optString("readLevelImage");
            // The flags are true only when the number is exactly 1.
            this.upgraded = obj.optInt("isupgrade") == 1;
            this.firstRead = obj.optInt("isFirstRead") == 1;
            this.dailyReadStatus = obj.optInt("dailyReadStatus");
            this.dailyTaskStatus = obj.optInt("dailyTaskStatus");
            this.readLevelUpgradeImage = obj.optString("readLevelUpgradeImage");
            JSONArray array = obj.optJSONArray("upgradeList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {

                    // Null entries and objects with no keys are skipped, so every stored entry
                    // comes from an object with at least one key.
                    if(array.optJSONObject(i)!=null && array.optJSONObject(i).length()>0) {
                        this.upgradeList.add(new BookListEntry(array
                                .optJSONObject(i)));
                    }
                }
            }
        }
    }

}
