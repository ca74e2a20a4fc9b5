/*
 * Fills an auth token, its domain name and its expiry timestamp from a JSON response, after the
 * base Response parsing has run on the same object.
 */
package com.cyvorio.base.auth;

import com.solsabex.framework.network.Response;

import org.json.JSONObject;

public class AuthToken extends Response {

    public String token;

    public String domainName;

    public long expiredTime;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // the payload may be wrapped in a "data" object
        if (jsonObject.has("data"))
            jsonObject = jsonObject.optJSONObject("data");
        token = jsonObject.optString("token");
        // When a key is absent, the org.json opt methods leave the strings as "" and the expiry as
        // 0.
        expiredTime = jsonObject.optLong("expiredTimeStamp");
        domainName = jsonObject.optString("domainName");
    }
}
