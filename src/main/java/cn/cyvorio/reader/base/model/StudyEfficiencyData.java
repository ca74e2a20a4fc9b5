/*
 * Parses the reading-stats reply: the totals are read from data, and each element of
 * data.efficiencyList becomes an AbilityItem appended to efficiencyList in array order.
 */
package cn.cyvorio.reader.base.model;

import com.solsabex.framework.network.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读战况：阅读字数、时长、本周到达天数与各项能力。
 */
public class StudyEfficiencyData extends Response {

    public int totalWords;
    public String wordsNum;
    public int studyTime;
    public int weekArrivedNumber;
    public List<AbilityItem> efficiencyList = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // Missing keys read as 0 or an empty string; when data itself is missing, every field
            // keeps its default and the list stays empty.
            totalWords = data.optInt("totalWords");
            wordsNum = data.optString("wordsNum");
            studyTime = data.optInt("studyTime");
            weekArrivedNumber = data.optInt("weekArrivedNumber");
            JSONArray array = data.optJSONArray("efficiencyList");
            for (int i = 0; array != null && i < array.length(); i++) {
                // Each element must be an object, because a non-object gives a null obj and the
                // next read throws NullPointerException out of parse.
                JSONObject obj = array.optJSONObject(i);
                AbilityItem item = new AbilityItem();
                item.type = obj.optInt("type");
                item.name = obj.optString("name");
                item.max = obj.optInt("max");
                item.current = obj.optInt("current");
                item.level = obj.optString("level");
                efficiencyList.add(item);
            }
        }
    }

    public static class AbilityItem {
        public int type;
        public String name;
        public int max;
        public int current;
        public String level;
    }
}
