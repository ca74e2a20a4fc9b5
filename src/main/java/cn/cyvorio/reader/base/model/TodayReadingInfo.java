/*
 * Parses today's reading reply: title comes from data, and each element of data.items becomes a
 * TodayReadingItem appended to items in array order.
 */
package cn.cyvorio.reader.base.model;

import com.solsabex.framework.network.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 今日阅读：标题与各项。
 */
public class TodayReadingInfo extends Response {

    public String title;
    public List<TodayReadingItem> items = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            title = data.optString("title");
            JSONArray array = data.optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                // The item constructor reads from its object directly, so a non-object element
                // throws NullPointerException here.
                items.add(new TodayReadingItem(array.optJSONObject(i)));
            }
        }
    }
}
