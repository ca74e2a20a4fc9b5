/*
 * Parses the famous-books reply: each element of data.books becomes a FamousBook appended to
 * books, which starts empty and stays empty when data or the array is missing.
 */
package cn.cyvorio.reader.base.model;

import com.solsabex.framework.network.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名著列表。
 */
public class FamousListResult extends Response {

    public List<FamousBook> books = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        // Books are appended and never cleared, so a second parse on one instance adds to the
        // earlier items.
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        JSONArray array = data == null ? null : data.optJSONArray("books");
        // Non-object elements still take a slot in books, so positions in the list match the
        // array's.
        for (int i = 0; array != null && i < array.length(); i++) {
            books.add(new FamousBook(array.optJSONObject(i)));
        }
    }

    /**
     * 一本名著；传入 null 得到没有内容的占位项。封面为 imagePrefix + "_528_450.png"。
     */
    public static class FamousBook {
        public String categoryId;
        public String name;
        public String desc;
        public int state;
        public int finishFlag;
        public String imagePrefix;
        public String famousPackageName;

        /**
         * With a non-null obj, missing keys give empty strings and 0.
         */
        public FamousBook(JSONObject obj) {
            if (obj != null) {
                categoryId = obj.optString("categoryId");
                name = obj.optString("name");
                desc = obj.optString("desc");
                state = obj.optInt("state");
                finishFlag = obj.optInt("finishFlag");
                imagePrefix = obj.optString("imagePrefix");
                famousPackageName = obj.optString("famousPackageName");
            }
        }
    }
}
