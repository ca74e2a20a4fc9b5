/*
 * Parses a reply that may carry a notify prompt. notifyInfo is built only when data.notifyInfo is
 * an object, and it stays null otherwise, including for a null json.
 */
package cn.cyvorio.reader.base.model;

import com.solsabex.framework.network.Response;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 带有提示动作的返回：data.notifyInfo 存在时，界面据此提示打开通知权限。
 */
public class ActionResult extends Response {

    public NotifyInfo notifyInfo;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json == null ? null : json.optJSONObject("data");
        JSONObject info = data == null ? null : data.optJSONObject("notifyInfo");
        if (info != null) {
            notifyInfo = new NotifyInfo();
            // Missing keys give false and empty strings here, not null.
            notifyInfo.needShow = info.optBoolean("needShow");
            notifyInfo.type = info.optString("type");
            notifyInfo.message = info.optString("message");
        }
    }

    public static class NotifyInfo implements Serializable {
        public boolean needShow;
        public String type;    // "payBook" 为购买成功后
        public String message;
    }
}
