/*
 * Parses the check-update reply: when data is present, its upgradeType, version name, APK name,
 * download URL and description are copied into the fields.
 */
package cn.cyvorio.reader.base.model;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

/**
 * The check-update reply: upgradeType 0 = up to date, 1 = optional, 2 = forced.
 */
public class UpgradeInfo extends Response {
    public int upgradeType;
    public String versionName;
    public String apkName;
    public String downloadUrl;
    public String description;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A missing data object leaves upgradeType at 0, which reads as up to date.
        JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
        if (data != null) {
            upgradeType = data.optInt("upgradeType");
            versionName = data.optString("versionName");
            apkName = data.optString("apkName");
            downloadUrl = data.optString("downloadUrl");
            description = data.optString("description");
        }
    }
}
