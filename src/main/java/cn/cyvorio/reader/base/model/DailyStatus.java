/*
 * Reads two things from the response's data object: whether the user's basic info is complete, and
 * which daily template to use.
 */
package cn.cyvorio.reader.base.model;

import org.json.JSONObject;

import com.solsabex.framework.network.Response;

public class DailyStatus extends Response {

    public boolean completeBaseInfo;
    /**
     * A stays only until parse sees a data key. After that, a missing dailyType gives an empty
     * string through optString.
     */
    public String dailyType = "A"; // 模板

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data.has("data")) {
            JSONObject jsonObject = data.optJSONObject("data");
            completeBaseInfo = jsonObject.optInt("completeBaseInfo") == 1;
            dailyType = jsonObject.optString("dailyType");
        }
    }
}
