/*
 * Reads the level upgrade state from the data object: the level, the upgrade time as a long, the
 * evaluation attempts left, and an upgraded flag from the key isupgrade, where only 1 means true.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

public class UpgradeInfo2 extends Response implements Serializable {

    public int level;
    public long upgradeTime;
    public int restEvaluateTimes;
    public boolean upgraded;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            level = jsonObject.optInt("level");
            // optLong keeps values beyond the int range intact.
            upgradeTime = jsonObject.optLong("upgradeTime");
            restEvaluateTimes = jsonObject.optInt("restEvaluateTimes");
            upgraded = (jsonObject.optInt("isupgrade") == 1);
        }
    }
}
