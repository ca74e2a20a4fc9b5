/*
 * Decrypts the payment reply after base parsing. The Base64 data is AES-decrypted with
 * requestParam as the key and requestExtra as the iv, both as UTF-8 bytes, and code, chargeId and
 * data are then read from the resulting JSON.
 */
package cn.cyvorio.reader.base.model;

import cn.cyvorio.reader.scale.AesUtil;

import com.solsabex.framework.codec.Base642;
import com.solsabex.framework.network.Response;

import org.json.JSONObject;

/**
 * 下单与查单的返回。请求时记下 AES 的 key（requestParam）与 iv（requestExtra），服务端用它们加密 data，
 * 解密后读出 code、chargeId 与 data（支付凭证或查单结果的 json 文本）。
 */
public class PaymentResultInfo extends Response {

    public String requestParam;
    public String requestExtra;
    public String code;
    public String chargeId;
    public String data;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        try {
            JSONObject result = new JSONObject(AesUtil.aesDecrypt(requestParam.getBytes("utf-8"),
                    requestExtra.getBytes("utf-8"), Base642.decode(json.optString("data"))));
            code = result.optString("code");
            chargeId = result.optString("chargeId");
            data = result.optString("data");
        } catch (Exception e) {
            e.printStackTrace();
            setStatus(0);
        }
    }
}
