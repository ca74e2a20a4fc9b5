/*
 * Maps server error codes to user-facing text. When the table has no text for a code, it falls
 * back to the message passed in, and then to a fixed network-error text.
 */
package cn.cyvorio.reader.base.utils;

import android.text.TextUtils;

import com.solsabex.framework.error.ErrorMessageProvider;

import java.util.HashMap;

public class ErrorMessages implements ErrorMessageProvider {

    private HashMap<String, String> messages = null;

    /**
     * The table is filled here, so messages is never null once the object exists.
     */
    public ErrorMessages() {
        loadMessages();
    }

    @Override
    public String getErrorMessage(String errorno, String msg) {
        // The lookup order is table text, then msg, then the fallback, and a code mapped to empty
        // text (such as 50002) counts as missing. For example, "80002" returns its table text,
        // "99999" with msg "x" returns "x", and "50002" with an empty msg returns an empty string.
        String message = messages.get(errorno);
        if (TextUtils.isEmpty(message)) {
            if (!TextUtils.isEmpty(msg)) {
                message = msg;
            } else {
                if ("50002".equals(errorno)) {
                    message = "";
                } else {
                    message = "网络连接异常，请稍候再试!";
                }
            }
        }
        return message;
    }

    private void loadMessages() {
        messages = new HashMap<String, String>();
        messages.put("10001", "服务开小差，部分功能无法使用，请稍后再试～");
        messages.put("10003", "操作无权限");
        messages.put("10004", "不合法的请求");
        messages.put("10005", "版本过期，强制升级");
        messages.put("20000", "参数错误");
        messages.put("20002", "手机号已注册");
        messages.put("20029", "操作次数过快，请稍后在试");
        messages.put("31833", "该功能正在维护中!");
        messages.put("80001", "服务器错误,请先刷新数据,然后再尝试");
        messages.put("80002", "支付失败,请重新支付");
        messages.put("80003", "订单状态未更新");
        messages.put("80004", "已经购买,请刷新数据");
        messages.put("50002", "");
    }

}
