/*
 * Builds the server URLs, the shared query and JSON parameters, and the encrypted request bodies
 * that the app sends. The static environment number (1 to 4) picks the scheme and host for two
 * bases, and it is read on every call, so setEnvironment only affects URLs built after it runs.
 * getBookerApiBase has no trailing slash, so its paths start with "/". getSecureApiBase ends with
 * "/", so its paths do not. Most URL getters join base, path and getCommonQuery(), then add
 * endpoint-specific "&name=value" pairs; this works only because getCommonQuery opens the query
 * with "?". The encrypted builders make a fresh AES key and IV on each call, RSA-encrypt that
 * pair, AES-encrypt the payload and its MD5 signature, and return the Base64 results inside one
 * JSON object.
 */
package cn.cyvorio.reader.base.utils;

import android.os.Build;
import android.text.TextUtils;

import cn.cyvorio.reader.App;
import cn.cyvorio.reader.base.model.AesKeyHolder;
import cn.cyvorio.reader.scale.AesUtil;
import cn.cyvorio.reader.scale.RsaUtils;

import com.solsabex.framework.codec.Base642;
import com.solsabex.framework.codec.Md5Util;
import com.solsabex.framework.pair.StringPair;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;
import com.umeng.commonsdk.UMConfigure;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于记录构建url、post param等api请求所需要的内容
 */
public class ApiRequestBuilder {

    /**
     * Read by buildPayRequest and buildChargeRequest to decide which argument they pass to
     * getSecureApiBase.
     */
    public static int getEnvironment() {
        return environment;
    }

    public static void setEnvironment(int environment) {
        ApiRequestBuilder.environment = environment;
    }

    // 环境 4 的服务器地址（host:port），启动前可用系统属性 reader.server.host 换成别的地址，如 127.0.0.1:8517
    public static final String SERVER_HOST_PROPERTY = "reader.server.host";

    // 环境：1、2、3、4（4 走 http）；设置了 reader.server.host 时默认为 4
    private static int environment = System.getProperty(SERVER_HOST_PROPERTY) != null ? 4 : 1;

    /**
     * Used only by environment 4 of getBookerApiBase. It returns the system property when set,
     * else the built-in host:port. When the property is unset, environment 4 of getSecureApiBase
     * falls back to a different host than this one.
     */
    private static String getDevHost() {
        return System.getProperty(SERVER_HOST_PROPERTY, "203.0.113.4:8517");
    }

    static String getSecureApiBase(boolean isEncrypt) {
        StringBuffer sb = new StringBuffer();
        // The scheme is chosen before the host switch, and only environment 4 uses plain http.
        if (environment == 4) {
            sb.append("http");
        } else {
            sb.append("https");
        }
        switch (environment) {
            case 1:
                sb.append("://vault-one.example/");
                break;
            case 4:
                sb.append("://").append(System.getProperty(SERVER_HOST_PROPERTY, "vault-one.example")).append("/");
                break;
            case 2:
                sb.append("://vault-two.example/");
                break;
            case 3:
                sb.append("://vault-main.example/");
                break;
            // Any unknown environment number goes to the main host over https.
            default:
                sb.append("://vault-main.example/");
                break;
        }
        return sb.toString();
    }

    public static String getBookerApiBase(boolean isEncrypt) {
        StringBuffer sb = new StringBuffer();
        if (environment == 4) {
            sb.append("http");
        } else {
            sb.append("https");
        }
        switch (environment) {
            case 1:
                sb.append("://shelf-one.example:6003");
                break;
            case 2:
                sb.append("://shelf-two.example:6041");
                break;
            case 3:
                sb.append("://shelf-main.example");
                break;
            case 4:
                // The host:port comes from getDevHost, so the system property overrides the
                // default here as well.
                sb.append("://").append(getDevHost());
                break;
            default:
                sb.append("://shelf-main.example");
                break;
        }
        return sb.toString();
    }


    /**
     * The first three puts are outside the try, so a JSONException there reaches the caller. If
     * any lookup inside the try throws, the keys after it are skipped and the partly filled object
     * is still returned. Callers such as buildModifyInfoJson therefore cannot count on every key
     * being present.
     */
    public static JSONObject getCommonJsonParams() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("source", "androidReader");
        json.put("version", VersionUtils.getVersion(App.getContext()));
        json.put("channel", AppUtils.getChannel());
        try {
            // Order matters: if this lookup throws, none of UUID, deviceVersion, deviceType, token
            // or tourist is added.
            json.put("deviceId", com.mob.tools.c.e.a(BaseApp.getContext()).h());
            json.put("UUID", AppUtils.getUserName());
            json.put("deviceVersion", Build.VERSION.RELEASE);
            // Spaces in the model become underscores here ("Pixel 7" becomes "Pixel_7"). The query
            // builders remove spaces instead, so the same device is reported in two forms.
            json.put("deviceType", Build.MODEL.replace(" ", "_"));
            json.put("token", AppUtils.getUserId());
            // Sent as a number, 1 for a guest and 0 otherwise; the list form below uses the
            // strings "1" and "0".
            json.put("tourist", AppUtils.isGuest() ? 1 : 0);
        } catch (Exception e) {

        }
        return json;
    }


    /**
     * Holds the same fields as getCommonJsonParams as string pairs, with three differences: UUID
     * comes from UMConfigure rather than AppUtils.getUserName, there is no deviceVersion, and
     * there is no try, so any lookup failure propagates to the caller.
     */
    public static List<StringPair> getCommonParams() {
        List<StringPair> params = new ArrayList<StringPair>();
        params.add(new StringPair("source", "androidReader"));
        // Concatenating with "" turns whatever getVersion returns into a string, as StringPair
        // takes strings.
        params.add(new StringPair("version", VersionUtils.getVersion(App.getContext()) + ""));
        params.add(new StringPair("channel", AppUtils.getChannel()));
        params.add(new StringPair("deviceId", com.mob.tools.c.e.a(BaseApp.getContext()).h()));
        params.add(new StringPair("UUID", UMConfigure.getUMIDString(App.getContext())));
        params.add(new StringPair("deviceType", Build.MODEL.replace(" ", "_")));
        params.add(new StringPair("token", AppUtils.getUserId()));
        params.add(new StringPair("tourist", (AppUtils.isGuest() ? "1" : "0")));
        return params;
    }

    /**
     * 生成公共请求后缀
     */
    public static String getCommonQuery() {
        // The result always starts with "?", so it must be appended to a URL that has no query
        // yet; appendCommonQuery handles URLs that already have one. Only the token is
        // URL-encoded. Channel, deviceId, UUID, deviceVersion and deviceType are appended as they
        // are, and a null value shows up as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append("?source=").append("androidReader");
        sb.append("&version=").append(String.valueOf(VersionUtils.getVersion(App.getContext())));
        String token = AppUtils.getUserId();
        // A null or empty token still emits "&token=", so the key is always present with an empty
        // value.
        if (!TextUtils.isEmpty(token)) {
            try {
                sb.append("&token=").append(URLEncoder.encode(token, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this handler is not
                // reached in practice. If it were, "&token=" would already have been appended,
                // because the receiver is evaluated before the encode argument.
                e.printStackTrace();
            }
        } else {
            sb.append("&token=");
        }
        // Adds 1 for a guest and 0 otherwise, the same flag used in the JSON and list forms.
        sb.append("&tourist=").append(AppUtils.isGuest() ? 1 : 0);
        sb.append("&appVersion=").append(VersionUtils.getAppVersion(App.getContext()));
        sb.append("&platform=").append("Android");
        sb.append("&appName=").append("reader");
        sb.append("&channel=").append(AppUtils.getChannel());
        String clientId = com.mob.tools.c.e.a(App.getContext()).h();
        sb.append("&deviceId=" + clientId);

        String uuid = AppUtils.getUserName();
        sb.append("&UUID=" + uuid);

        String osVersion = Build.VERSION.RELEASE;
        sb.append("&deviceVersion=" + osVersion);
        //加入手机型号
        String device_type = Build.MODEL.replaceAll(" ", "");
        // The model has every space removed (a one-space regex in replaceAll), so "Pixel 7 Pro" is
        // sent as "Pixel7Pro".
        sb.append("&deviceType=" + device_type);

        return sb.toString();
    }

    /**
     * 给一个已经完整的url后面，追加上{@link ApiRequestBuilder#getCommonQuery()}
     */
    public static String appendCommonQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(query);
        if (query.contains("?")) {
            sb.append("&source=").append("androidReader");
        } else {
            sb.append("?source=").append("androidReader");
        }
        // From here on the parameters match getCommonQuery one for one; a parameter added to one
        // builder has to be added to the other to keep them the same.
        sb.append("&version=").append(String.valueOf(VersionUtils.getVersion(App.getContext())));
        String token = AppUtils.getUserId();
        if (!TextUtils.isEmpty(token)) {
            try {
                sb.append("&token=").append(URLEncoder.encode(token, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            sb.append("&token=");
        }
        sb.append("&tourist=").append(AppUtils.isGuest() ? 1 : 0);
        sb.append("&appVersion=").append(VersionUtils.getAppVersion(App.getContext()));
        sb.append("&platform=").append("Android");
        sb.append("&appName=").append("reader");
        sb.append("&channel=").append(AppUtils.getChannel());
        String clientId = com.mob.tools.c.e.a(App.getContext()).h();
        sb.append("&deviceId=" + clientId);

        String uuid = AppUtils.getUserName();
        sb.append("&UUID=" + uuid);

        String osVersion = Build.VERSION.RELEASE;
        sb.append("&deviceVersion=" + osVersion);
        String device_type = Build.MODEL.replaceAll(" ", "");
        sb.append("&deviceType=" + device_type);

        return sb.toString();
    }


    /**
     * 生成加密BODY
     */
    public static String buildEncryptedBody(AesKeyHolder result) {
        // Generates a 32-byte AES key and a 16-byte IV on each call, so two bodies never share a
        // key. The optional holder receives the same pair as strings, which gives the caller the
        // exact key and IV this body was encrypted with.
        try {
            // This list fixes which fields, and in what order, feed computeSignature; it has to
            // match the keys put into originJsonToServer below.
            List<String> keys = new ArrayList<String>();
            keys.add("token");
            keys.add("userSource");
            JSONObject originJsonToServer = new JSONObject();
            originJsonToServer.put("token", AppUtils.getUserId());
            originJsonToServer.put("userSource", "susuan");
            byte[] aesKey = AesUtil.randomString(32);
            byte[] aesIv = AesUtil.randomString(16);
            if (result != null) {
                // The holder is filled before any encryption runs. If a later step throws, the
                // method returns null but the holder still has the new key and IV.
                result.key = new String(aesKey, "utf-8");
                result.iv = new String(aesIv, "utf-8");
            }
            // If the key returned is not an RSAPublicKey, the cast throws; the catch below turns
            // that into a null result.
            RSAPublicKey publicKey = (RSAPublicKey) RsaUtils.getPublicKey();
            JSONObject aesJson = new JSONObject();
            aesJson.put("key", new String(aesKey, "utf-8"));
            aesJson.put("iv", new String(aesIv, "utf-8"));
            JSONObject pushJson = new JSONObject();
            // "key" is the JSON {"key":...,"iv":...} as UTF-8 bytes, RSA-encrypted with the public
            // key and Base64-encoded.
            pushJson.put("key", Base642.encode(RsaUtils.encrypt(aesJson.toString().getBytes("utf-8"), publicKey)));
            // "data" is the plain request JSON, AES-encrypted with the fresh key and IV, then
            // Base64-encoded.
            pushJson.put("data", Base642.encode(AesUtil.aesEncrypt(aesKey, aesIv, originJsonToServer.toString())));
            // "signature" is the MD5 from computeSignature over the listed fields plus the AES key
            // string, then AES-encrypted and Base64-encoded like the data.
            pushJson.put("signature", Base642.encode(AesUtil.aesEncrypt(aesKey, aesIv, computeSignature(keys, originJsonToServer, new String(aesKey, "utf-8")).toString())));
            return pushJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure above has already been printed, and the caller gets null rather than a
        // partial body.
        return null;
    }

    /**
     * Joins the booker base, the path and getCommonQuery(), so the resulting URL starts its query
     * with "?source=androidReader".
     */
    public static String getCheckUpdateUrl() {

        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/version/check-update");
        sb.append(getCommonQuery());
        return sb.toString();
    }
    /**
     * 获取登录url
     */
    public static String getLoginUrl() {
        // Unlike getLogoutUrl, no common query is appended; the URL ends at the path.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/auth/login");
        return sb.toString();
    }

    /**
     * 注销token
     */
    public static String getLogoutUrl() {
        // Unlike getLoginUrl, the logout URL carries the common query, including the current
        // token.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/auth/logout");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     * 微信登录
     */
    public static String getWechatLoginUrl() {
        // Bare path with no query, like getLoginUrl.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/auth/wechat-login");
        return sb.toString();
    }

    /**
     * 获取注册url
     */
    public static String getRegisterUrl() {
        // Bare path with no query; registration parameters are not added here.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/auth/register");
        return sb.toString();
    }

    /**
     * 微信注册
     */
    public static String getWechatRegisterUrl() {
        // Bare path with no query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/auth/wechat-register");

        return sb.toString();
    }

    /**
     * 微信绑定手机
     */
    public static String getWechatBindUrl() {
        // Bare path with no query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/auth/wechat-bind");

        return sb.toString();
    }


    /**
     * 首页初始化
     */
    public static String getInitListUrl() {
        // Standard pattern: booker base, then path, then the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/init-list");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    public static String getSetUserInfoUrl() {
        // Bare path with no query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/user/set-user-info");
        return sb.toString();
    }

    /**
     * 意见反馈
     */
    public static String getFeedbackUrl(String content) {
        // The feedback text is URL-encoded after the common query. A null content makes
        // URLEncoder.encode throw NullPointerException, which this catch does not handle.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/user/feedback");
        sb.append(getCommonQuery());
        try {
            sb.append("&content=").append(URLEncoder.encode(content, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 当前已登录修改密码
     */
    public static String getChangePasswordUrl() {
        // Bare path with no query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/user/change-password");
        return sb.toString();
    }

    /**
     * 个人信息修改
     */
    public static String getProfileModifyUrl() {
        // This path has no "/readerbox" prefix, unlike the other booker paths in this class.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/user/profile/profile-modify");
        return sb.toString();
    }

    /**
     * Starts from getCommonJsonParams, then puts token again; this guarantees the token key even
     * when the common builder stopped early. The attribute is added only when both name and value
     * are non-null, and a name equal to an existing key such as "channel" replaces that value. A
     * JSONException returns "", never null.
     */
    public static String buildModifyInfoJson(String attrName, String attrValue) {
        String modifyInfo = "";
        try {
            JSONObject common = getCommonJsonParams();
            common.put("transaction", "modifyInfo");
            common.put("token", AppUtils.getUserId());
            if (attrName != null && attrValue != null) {
                common.put(attrName, attrValue);
            }
            modifyInfo = common.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modifyInfo;
    }

    /**
     * 验证手机号码是否已注册
     */
    public static String getCheckMobileUrl(String phoneNum) {
        // The phone number is appended as is, without encoding; a null becomes "&mobile=null".
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/auth/check-mobile");
        sb.append(getCommonQuery());
        sb.append("&mobile=" + phoneNum);
        return sb.toString();
    }


    /**
     * 忘记密码验证码
     */
    public static String getForgetVerifyCodeUrl(String phoneNum) {
        // Same shape as getCheckMobileUrl: the raw phone number follows the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/auth/forget-verify-code");
        sb.append(getCommonQuery());
        sb.append("&mobile=" + phoneNum);
        return sb.toString();
    }

    /**
     * 重设密码
     */
    public static String getResetPasswordUrl() {
        // Bare path with no query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/auth/reset-password");
        return sb.toString();
    }


    /**
     * Uses the secure base, which ends with "/", so the path starts without a slash.
     */
    public static String getQiniuTokenUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSecureApiBase(App.debugEnabled));
        sb.append("common/qiniu/get-access-token");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     * Returns four strings in order: full URL, encrypted JSON body, AES key, AES IV. It returns
     * null on any failure. The url argument is appended straight after the secure base's trailing
     * "/", so a url starting with "/" gives a double slash.
     */
    public static String[] buildPayRequest(String productId, String payChannel, String url, final String billId) {
        StringBuffer sb = new StringBuffer();
        if (ApiRequestBuilder.getEnvironment() == 1) {
            sb.append(getSecureApiBase(App.debugEnabled));
        } else {
            sb.append(getSecureApiBase(true));
        }

        sb.append(url);

        try {
            //1.入参
            List<String> keys = new ArrayList<String>();
            // Thirteen keys are signed in this order. computeSignature joins each key with its
            // value, for example "token<id>identitystudent...". orderId is not in the list, so it
            // travels inside data but is not part of the signature.
            keys.add("token");
            keys.add("identity");
            keys.add("userSource");
            keys.add("productID");
            keys.add("payChannel");
            keys.add("bill");
            keys.add("charge");
            keys.add("clientChannel");
            keys.add("clientVersion");
            keys.add("deviceBrand");
            keys.add("deviceModel");
            keys.add("OSName");
            keys.add("OSVersion");

            //2.生成json串
            JSONObject originJsonToServer = new JSONObject();
            originJsonToServer.put("token", AppUtils.getUserId());
            originJsonToServer.put("identity", "student");
            originJsonToServer.put("userSource", "READER");
            originJsonToServer.put("productID", productId);
            originJsonToServer.put("payChannel", payChannel);
            // bill and charge are always the fixed string "1" in this request.
            originJsonToServer.put("bill", "1");
            originJsonToServer.put("charge", "1");
            originJsonToServer.put("clientChannel", AppUtils.getChannel());
            originJsonToServer.put("clientVersion", VersionUtils.getVersion(App.getContext()));
            originJsonToServer.put("deviceBrand", com.mob.tools.c.e.a(BaseApp.getContext()).g());
            originJsonToServer.put("deviceModel", com.mob.tools.c.e.a(BaseApp.getContext()).f());
            originJsonToServer.put("OSName", "android");
            // OSVersion is the API level as text (for example "33"), while the common parameters
            // send the release string as deviceVersion.
            originJsonToServer.put("OSVersion", String.valueOf(Build.VERSION.SDK_INT));
            // orderId is added only for a non-empty billId, so a first payment request omits it
            // entirely.
            if (!TextUtils.isEmpty(billId)) {
                originJsonToServer.put("orderId", billId);
            }

            //3.生产私钥
            byte[] aesKey = AesUtil.randomString(32);
            byte[] aesIv = AesUtil.randomString(16);


            //4.生成公钥
            RSAPublicKey publicKey = (RSAPublicKey) RsaUtils.getPublicKey();

            //5.生成aesJson
            JSONObject aesJson = new JSONObject();
            aesJson.put("key", new String(aesKey, "utf-8"));
            aesJson.put("iv", new String(aesIv, "utf-8"));


            //6.生成返回值
            JSONObject pushJson = new JSONObject();
            // Same envelope as buildEncryptedBody: the RSA-wrapped key and IV, the AES data, and
            // the AES-wrapped signature, all Base64.
            pushJson.put("key", Base642.encode(RsaUtils.encrypt(aesJson.toString().getBytes("utf-8"), publicKey)));
            pushJson.put("data", Base642.encode(AesUtil.aesEncrypt(aesKey, aesIv, originJsonToServer.toString())));
            pushJson.put("signature", Base642.encode(AesUtil.aesEncrypt(aesKey, aesIv, computeSignature(keys, originJsonToServer, new String(aesKey, "utf-8")).toString())));
            // Index 0 is the URL, 1 the body, 2 and 3 the AES key and IV as strings, using the
            // same conversion as the signature input.
            return new String[]{sb.toString(), pushJson.toString(), new String(aesKey, "utf-8"), new String(aesIv, "utf-8")};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Concatenates key1 value1 key2 value2 ... and then the AES key string, and hashes the result
     * with MD5. For example, keys [token, identity] with values "abc" and "student" and key "K"
     * give md5("tokenabcidentitystudentK"). optString returns "" for an absent key, so a missing
     * token still adds the bare word "token".
     */
    private static String computeSignature(List<String> keys, JSONObject requestJson, String key) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            sb.append(keys.get(i)).append(requestJson.optString(keys.get(i)));
        }
        // The AES key goes last, so the digest changes with every request even when the payload
        // does not.
        String content = sb.append(key).toString();
        return Md5Util.md5(content);
    }

    /**
     * Same encrypted envelope and four-element result as buildPayRequest, but only five fields are
     * signed. Failures return null without printing anything.
     */
    public static String[] buildChargeRequest(String cid, String content, String type, String url, String billId) {

        StringBuffer sb = new StringBuffer();
        // Chooses the secure-base argument by environment, exactly as buildPayRequest does.
        if (ApiRequestBuilder.getEnvironment() == 1) {
            sb.append(getSecureApiBase(App.debugEnabled));
        } else {
            sb.append(getSecureApiBase(true));
        }
        sb.append(url);

        try {
            //1.入参
            List<String> keys = new ArrayList<String>();
            keys.add("token");
            keys.add("identity");
            keys.add("chargeId");
            keys.add("chargeContent");
            keys.add("type");

            //2.生成json串
            JSONObject originJsonToServer = new JSONObject();
            originJsonToServer.put("token", AppUtils.getUserId());
            originJsonToServer.put("identity", "student");
            originJsonToServer.put("chargeId", cid);
            originJsonToServer.put("chargeContent", content);
            originJsonToServer.put("type", type);
            // As in buildPayRequest, orderId is added only for a non-empty billId and stays
            // outside the signed key list.
            if (!TextUtils.isEmpty(billId)) {
                originJsonToServer.put("orderId", billId);
            }
            //3.生产私钥
            byte[] aesKey = AesUtil.randomString(32);
            byte[] aesIv = AesUtil.randomString(16);

            //4.生成公钥
            RSAPublicKey publicKey = (RSAPublicKey) RsaUtils.getPublicKey();

            //5.生成aesJson
            JSONObject aesJson = new JSONObject();
            aesJson.put("key", new String(aesKey, "utf-8"));
            aesJson.put("iv", new String(aesIv, "utf-8"));


            //6.生成返回值
            JSONObject pushJson = new JSONObject();
            pushJson.put("key", Base642.encode(RsaUtils.encrypt(aesJson.toString().getBytes("utf-8"), publicKey)));
            pushJson.put("data", Base642.encode(AesUtil.aesEncrypt(aesKey, aesIv, originJsonToServer.toString())));
            pushJson.put("signature", Base642.encode(AesUtil.aesEncrypt(aesKey, aesIv, computeSignature(keys, originJsonToServer, new String(aesKey, "utf-8")).toString())));
            return new String[]{sb.toString(), pushJson.toString(), new String(aesKey, "utf-8"), new String(aesIv, "utf-8")};
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * 阅读计划列表
     */
    public static String getReadPlanListUrl() {
        // Standard pattern: booker base, then path, then the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/read-plan-list");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     * 阅读计划详情
     */
    public static String getReadPlanDetailUrl(String categoryId) {
        // categoryId follows the common query without encoding; a null becomes "categoryId=null".
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/read-plan-detail");
        sb.append(getCommonQuery());
        sb.append("&categoryId=" + categoryId);
        return sb.toString();
    }


    /**
     * 书籍清单目录
     */
    public static String getBookListCatalogUrl(String categoryId) {
        // Same shape as getReadPlanDetailUrl, with the raw categoryId appended.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/book-list-catalog");
        sb.append(getCommonQuery());
        sb.append("&categoryId=" + categoryId);
        return sb.toString();
    }


    /**
     * 当期书籍清单
     */
    public static String getBookListDetailUrl(String categoryId) {
        // Same shape, with the raw categoryId appended.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/book-list-detail");
        sb.append(getCommonQuery());
        sb.append("&categoryId=" + categoryId);
        return sb.toString();
    }

    /**
     * 我的现实首页
     */
    public static String getPersonMainPageUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/user/person-main-page");
        sb.append(getCommonQuery());
        return sb.toString();
    }


    /**
     * 阅读评测题目接口
     */
    public static String getEvaluationTransitionUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/evaluation-transition");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     *  关于信息
     */
    public static String getAboutInfoUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/get-about-info");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     *  我的信息
     */
    public static String getUserInfoUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/user/get-user-info");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     *  学习明细
     */
    public static String getPersonMainPageDetailUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/user/person-main-page-detail");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     * 我的信息修改昵称
     */
    public static String getChangeNicknameUrl() {
        // Carries the common query but no nickname parameter.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/user/change-nickname");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     *  修改头像
     */
    public static String getChangeHeadPhotoUrl() {
        // Bare path with no query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/user/change-head-photo");
        return sb.toString();
    }

    /**
     * 首页
     */
    public static String getIndexUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/index");
        sb.append(getCommonQuery());
        return sb.toString();
    }


    /**
     * 按日阅列表
     */
    public static String getDailyReadListUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/daily-read-list");
        sb.append(getCommonQuery());
        return sb.toString();
    }


    /**
     * 购买成功阅读
     */
    public static String getConfirmProductUrl(String categoryId) {
        // The raw categoryId follows the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/payment/confirm-product");
        sb.append(getCommonQuery());
        sb.append("&categoryId=" + categoryId);
        return sb.toString();
    }


    /**
     * 书籍体验
     */
    public static String getBookDetailUrl(String bookId) {
        // The raw bookId follows the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/book-detail");
        sb.append(getCommonQuery());
        sb.append("&bookId=" + bookId);
        return sb.toString();
    }

    /**
     * 获取阅读评测题
     */
    public static String getEvaluateQuestionUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/get-evaluate-question");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     * 获取升级测评题目
     */
    public static String getUpgradeQuestionUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/get-upgrade-question");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     * 获取书籍题目
     */
    public static String getBookQuestionUrl(String bookId,String sectionId) {
        // Both ids are appended raw after the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/get-book-question");
        sb.append(getCommonQuery());
        sb.append("&bookId=" + bookId);
        sb.append("&sectionId=" + sectionId);
        return sb.toString();
    }


    /**
     * 提交书籍测试
     */
    public static String getSubmitBookQuestionUrl(String bookId,String sectionId) {
        // The URL ends at the common query; nothing from the arguments is appended.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/submit-book-question");
        sb.append(getCommonQuery());
        return sb.toString();
    }


    /**
     * 提交升级测评
     */
    public static String getSubmitUpgradeQuestionUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/submit-upgrade-question");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     * 提交阅读测评
     */
    public static String getSubmitEvaluateQuestionUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/submit-evaluate-question");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     * 提交书籍
     */
    public static String getSubmitBookUrl(String bookId,String sectionId,long totalTime,int bookType,int status) {
        // totalTime goes out under the name useTime. Numbers are appended in decimal, so 120000L
        // becomes "&useTime=120000".
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/submit-book");
        sb.append(getCommonQuery());
        sb.append("&bookId=" + bookId);
        sb.append("&sectionId=" + sectionId);
        sb.append("&useTime=" + totalTime);
        sb.append("&bookType=" + bookType);
        sb.append("&status=" + status);
        return sb.toString();
    }

    /**
     * 名著阅读信息
     */
    public static String getFamousReadInfoUrl(String categoryId,String taskId) {
        // categoryId and taskId are appended raw.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/famous/read-info");
        sb.append(getCommonQuery());
        sb.append("&categoryId=" + categoryId);
        sb.append("&taskId=" + taskId);
        return sb.toString();
    }



    /**
     * 可兑换的商品列表
     */
    public static String getPayCoinListUrl(int productPrice) {
        // A price of 0 leaves out productPrice entirely, and any other value, negative included,
        // is sent.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/payment/pay-coin-list");
        sb.append(getCommonQuery());
        if (productPrice != 0) {
            sb.append("&productPrice=" + productPrice);
        }

        return sb.toString();
    }

    /**
     * 兑换商品
     */
    public static String getExchangeProductUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/payment/exchange-product");
        sb.append(getCommonQuery());
        return sb.toString();
    }


    /**
     * 单本图书
     */
    public static String getSingleListUrl(int subject,int level,int limit,int offset) {
        // Paging values are appended as decimal ints, for example limit 20 and offset 40 give
        // "&limit=20&offset=40".
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/single-list");
        sb.append(getCommonQuery());
        sb.append("&subject=" + subject);
        sb.append("&level=" + level);
        sb.append("&limit=" + limit);
        sb.append("&offset=" + offset);
        return sb.toString();
    }

    /**
     * 获取书架
     */
    public static String getBookShelfUrl(int limit,int offset) {
        // Same paging parameters as getSingleListUrl.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/book-shelf");
        sb.append(getCommonQuery());
        sb.append("&limit=" + limit);
        sb.append("&offset=" + offset);
        return sb.toString();
    }

    /**
     * 获取阅读战况
     */
    public static String getLearnResultUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/user/get-learn-result");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     * 获取名著列表
     */
    public static String getFamousListUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/famous/famous-list");
        sb.append(getCommonQuery());
        return sb.toString();
    }

    /**
     * 分享结果接口
     */
    public static String getShareResultUrl(String categoryId) {
        // The raw categoryId follows the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/share-result");
        sb.append(getCommonQuery());
        sb.append("&categoryId=" + categoryId);
        return sb.toString();
    }

    /**
     * 锁定阅读计划
     */
    public static String getIndexLockUrl(String categoryId) {
        // The raw categoryId follows the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/index-lock");
        sb.append(getCommonQuery());
        sb.append("&categoryId=" + categoryId);
        return sb.toString();
    }

    /**
     * 设备绑定
     */
    public static String getBindDeviceUrl(String clientId) {
        // clientId is sent in addition to the deviceId that the common query already includes.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/auth/bind-device");
        sb.append(getCommonQuery());
        sb.append("&clientId=" + clientId);
        return sb.toString();
    }



    /**
     * 日任务列表
     */
    public static String getDailyTaskUrl() {
        // Standard pattern with the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/task/daily-task");
        sb.append(getCommonQuery());
        return sb.toString();
    }


    /**
     * 日任务领奖
     */
    public static String getReceiveBoxUrl(String boxId) {
        // The raw boxId follows the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/task/receive-box");
        sb.append(getCommonQuery());
        sb.append("&boxId=" + boxId);
        return sb.toString();
    }

    /**
     * 领取积分
     */
    public static String getReceivePointUrl(int type,String categoryId) {
        // type is an int and categoryId is appended raw.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/task/receive-point");
        sb.append(getCommonQuery());
        sb.append("&type=" + type);
        sb.append("&categoryId=" + categoryId);
        return sb.toString();
    }

    /**
     * 书籍分享成功
     */
    public static String getBookShareResultUrl(String bookId) {
        // The raw bookId follows the common query.
        StringBuffer sb = new StringBuffer();
        sb.append(getBookerApiBase(App.debugEnabled));
        sb.append("/readerbox/readerbox/book-share-result");
        sb.append(getCommonQuery());
        sb.append("&bookId=" + bookId);
        return sb.toString();
    }




}
