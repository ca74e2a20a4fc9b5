/*
 * Parses the current level's upgrade conditions: level, icon URLs and star counts come from data,
 * and each element of data.items becomes a LevelItem appended to items in array order.
 */
package cn.cyvorio.reader.base.model;

import com.solsabex.framework.network.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前等级的升级条件：星星进度与各项条件。
 */
public class UserLevelInfo extends Response {

    public int level;
    public String leftIconUrl;
    public String rightIconUrl;
    public int star;
    public int sumStar;
    public List<LevelItem> items = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            level = data.optInt("level");
            leftIconUrl = data.optString("leftIconUrl");
            rightIconUrl = data.optString("rightIconUrl");
            // Missing keys read as 0; with no data at all, the fields keep their defaults and
            // items stays empty.
            star = data.optInt("star");
            sumStar = data.optInt("sumStar");
            JSONArray array = data.optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                // Every element must be an object, because a non-object gives a null obj and the
                // next lines throw NullPointerException.
                JSONObject obj = array.optJSONObject(i);
                LevelItem item = new LevelItem();
                item.name = obj.optString("name");
                item.current = obj.optInt("current");
                item.total = obj.optInt("total");
                items.add(item);
            }
        }
    }

    public static class LevelItem {
        public String name;
        public int current;
        public int total;
    }
}
