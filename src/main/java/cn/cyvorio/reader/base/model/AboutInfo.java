/*
 * Parses the about-page reply; phone is read from data and stays null when data is missing.
 */
package cn.cyvorio.reader.base.model;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

/**
 * 关于页的信息：客服电话。
 */
public class AboutInfo extends Response {

    public String phone;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            phone = data.optString("phone");
        }
    }
}
