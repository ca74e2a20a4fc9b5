/*
 * Parses a reply that carries one link; url is read from data and stays null when data is missing.
 */
package cn.cyvorio.reader.base.model;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

/**
 * 只带一个链接的返回（data.url），如分享结果。
 */
public class UrlResult extends Response {

    public String url;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            url = data.optString("url");
        }
    }
}
