/*
 * Parses reading history into recently read lists (RecentBook) and finished books (Book). Both
 * arrays come from the nested data object and are appended one element at a time.
 */
package cn.cyvorio.reader.base.model;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadHistory extends Response {

    public List<RecentBook> latelyRead = new ArrayList<>();
    public List<Book> finishRead = new ArrayList<>();

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            JSONArray latelyArray = jsonObject.optJSONArray("latelyRead");
            JSONArray finishArray = jsonObject.optJSONArray("finishRead");
            // Both arrays are appended to the existing lists, so a second parse adds to earlier
            // entries.
            for (int i=0; i<latelyArray.length(); i++) {
                latelyRead.add(new RecentBook(latelyArray.optJSONObject(i)));
            }
            for (int i=0; i<finishArray.length(); i++) {
                finishRead.add(new Book(finishArray.optJSONObject(i)));
            }
        }
    }

    /**
     * Inner class for a recently read list. Its readType and famousPackageName use the same keys
     * as BookListInfo and TaskCenter.Task.
     */
    public class RecentBook {
        public String categoryId;
        public String categoryName;
        public String coverUrl;
        public int bookNum;
        public int readType;
        public String famousPackageName;

        /**
         * No null check here, so each latelyRead element must be a JSON object.
         */
        public RecentBook(JSONObject data) {
            categoryId = data.optString("categoryId");
            categoryName = data.optString("categoryName");
            coverUrl = data.optString("coverUrl");
            bookNum = data.optInt("bookNum");
            readType = data.optInt("readType");
            famousPackageName = data.optString("famousPackageName");
        }
    }
}
