/*
 * Parses a series response: category title, cover image with its size, description, and a list of
 * BookListEntry items. The items come from the list array of the nested data object, and null or
 * empty elements are skipped.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSeries extends Response implements Serializable {

    public String categoryName;
    public String coverUrl;
    public float coverUrlHeight;
    public float coverUrlWidth;
    public String description;
    public List<BookListEntry> list = new ArrayList<>();

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            categoryName = jsonObject.optString("categoryName");
            coverUrl = jsonObject.optString("coverUrl");
            // Read with optInt and then widened to float, so a fractional size in the JSON is
            // truncated; for example, 240.5 becomes 240.0.
            coverUrlHeight = jsonObject.optInt("coverUrlHeight");
            coverUrlWidth = jsonObject.optInt("coverUrlWidth");
            description = jsonObject.optString("description");
            JSONArray array = jsonObject.optJSONArray("list");
            for (int i=0; i<array.length(); i++) {
                // Empty or non-object elements are skipped, so list can hold fewer entries than
                // the array.
                if (array.optJSONObject(i) != null && array.optJSONObject(i).length() > 0) {
                    list.add(new BookListEntry(array.optJSONObject(i)));
                }
            }
        }
    }
}
