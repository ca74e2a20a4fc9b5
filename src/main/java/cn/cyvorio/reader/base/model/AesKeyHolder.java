/*
 * Decrypts an encrypted data field before the base AuthToken parsing reads it. When key and iv are
 * set and data is a non-empty string rather than an object, the Base64 text is AES-decrypted with
 * both as UTF-8 bytes and put back as a JSON object.
 */
package cn.cyvorio.reader.base.model;

import cn.cyvorio.reader.scale.AesUtil;

import com.cyvorio.base.auth.AuthToken;
import com.solsabex.framework.codec.Base642;

import org.json.JSONObject;

/**
 * 加密请求的 AES key 与 iv；服务端用它们加密返回的 data，解密后按上传凭证读取。
 */
public class AesKeyHolder extends AuthToken {

    public String key;
    public String iv;

    @Override
    public void parse(JSONObject json) {
        String data = json.optString("data");
        // An object in data is already plain, so it is never decrypted a second time.
        if (key != null && iv != null && !data.isEmpty() && json.optJSONObject("data") == null) {
            try {
                json.put("data", new JSONObject(AesUtil.aesDecrypt(key.getBytes("utf-8"), iv.getBytes("utf-8"),
                        Base642.decode(data))));
            } catch (Exception e) {
                // 解不开时不当作凭证读取
                e.printStackTrace();
                json.remove("data");
                setStatus(0);
            }
        }
        super.parse(json);
    }
}
