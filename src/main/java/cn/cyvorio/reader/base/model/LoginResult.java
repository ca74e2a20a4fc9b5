/*
 * Parses a login response. Status and openId come straight from the "data" object, and the whole
 * data object is serialized back to text and handed to UserInfo's string constructor. A
 * JSONException from that step is printed, which leaves user null while status and openId are
 * already set.
 */
package cn.cyvorio.reader.base.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.solsabex.framework.network.Response;

public class LoginResult extends Response {

    public UserInfo user;
    public String openId;
    public int status;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            try {
                JSONObject data = json.optJSONObject("data");
                this.status = data.optInt("status");
                this.openId = data.optString("openId");
                this.user = new UserInfo(data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
