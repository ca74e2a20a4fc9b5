/*
 * Parses the settings-page user reply; avatarUrl and name are read from data and stay null when
 * data is missing.
 */
package cn.cyvorio.reader.base.model;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

/**
 * 设置页的用户信息：头像与昵称。
 */
public class UserInfoBean extends Response {

    public String avatarUrl;
    public String name;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            avatarUrl = data.optString("avatarUrl");
            name = data.optString("name");
        }
    }
}
