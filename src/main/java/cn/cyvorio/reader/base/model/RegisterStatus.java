/*
 * Reads registration state from the response's data member: a raw status code, an expiry time and
 * whether this is the first registration, where only 1 means true.
 */
package cn.cyvorio.reader.base.model;

import org.json.JSONObject;

import com.solsabex.framework.network.Response;

public class RegisterStatus extends Response {

    public int status;
    public int expireTime;
    public boolean isFirstRegister;

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        // With no data key, the fields keep their defaults of 0 and false.
        if (data.has("data")) {
            JSONObject jsonObject = data.optJSONObject("data");
            status = jsonObject.optInt("status");
            expireTime = jsonObject.optInt("expireTime");
            isFirstRegister = jsonObject.optInt("isFirstRegister") == 1;
        }
    }
}
