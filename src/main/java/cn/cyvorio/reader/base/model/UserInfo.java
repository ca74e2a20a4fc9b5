/*
 * Holds the current user and round-trips through JSON: the string constructor reads the six
 * fields, toJson writes them back under the same keys, and isGuest looks only at mobile.
 */
package cn.cyvorio.reader.base.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户：登录返回的 data，或游客（只有以设备号作 userId）。userId 即请求里的 token。
 */
public class UserInfo {

    public String userId;
    public String userName;
    public String nickname;
    public String headPhotoUrl;
    public String gender;    // "2" 为男孩
    public String mobile;

    public UserInfo() {
    }

    public UserInfo(String json) throws JSONException {
        // Throws JSONException when json is not an object; missing keys become empty strings, not
        // null.
        JSONObject obj = new JSONObject(json);
        userId = obj.optString("userId");
        userName = obj.optString("userName");
        nickname = obj.optString("nickname");
        headPhotoUrl = obj.optString("headPhotoUrl");
        gender = obj.optString("gender");
        mobile = obj.optString("mobile");
    }

    /**
     * 游客没有绑定手机号。
     */
    public boolean isGuest() {
        return TextUtils.isEmpty(mobile);
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so unset fields are left out and
            // read back later as empty strings.
            obj.put("userId", userId);
            obj.put("userName", userName);
            obj.put("nickname", nickname);
            obj.put("headPhotoUrl", headPhotoUrl);
            obj.put("gender", gender);
            obj.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
