/*
 * Static helpers shared across the app. They read the signed-in user from the account service,
 * resolve and cache the distribution channel, and turn digit strings into Chinese numerals. They
 * also validate phone numbers, show or hide the soft keyboard, and build small JSON messages whose
 * funName field names an event. The user helpers all go through getUserInfo, so a missing account
 * service and a missing user give the same result: empty strings and guest status.
 */
package cn.cyvorio.reader.base.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.cyvorio.reader.App;
import cn.cyvorio.reader.base.model.UserInfo;
import cn.cyvorio.reader.account.AccountService;
import cn.cyvorio.reader.channel.ChannelProvider;

import com.solsabex.framework.utils.BaseApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Static, so the looked-up channel is shared for the whole process lifetime.
     */
    private static String cachedChannel;

    /**
     * Returns null when the custom "login_srv" service is absent, or passes on whatever the
     * service returns.
     */
    public static UserInfo getUserInfo() {
        AccountService accountService = (AccountService) BaseApp.getContext().getSystemService("login_srv");
        if (accountService != null) {
            return accountService.getUser();
        }
        return null;
    }

    public static String getUserId() {
        UserInfo user = getUserInfo();
        // Concatenating with "" turns the numeric userId into its decimal string.
        return user == null ? "" : ("" + user.userId);
    }

    /**
     * The channel is fetched once and cached. When the provider returns empty, "Cyvorio" is
     * cached, so later calls never ask the provider again.
     */
    public static String getChannel() {
        String channel;
        if (!TextUtils.isEmpty(cachedChannel)) {
            channel = cachedChannel;
        } else {
            cachedChannel = ((ChannelProvider) BaseApp.getContext().getSystemService("com.cyvorio.security")).getChannel(App.getAppContext());
            if (TextUtils.isEmpty(cachedChannel)) {
                cachedChannel = "Cyvorio";
            }
            channel = cachedChannel;
        }
        return channel;
    }

    public static String getUserName() {
        UserInfo user = getUserInfo();
        return user == null ? "" : user.userName;
    }

    /**
     * With no user available, the caller is treated as a guest.
     */
    public static boolean isGuest() {
        boolean guest = true;
        UserInfo user = getUserInfo();
        if (user != null) {
            guest = user.isGuest();
        }
        return guest;
    }

    /**
     * Reads each character as a digit. Every position except the last appends the digit's numeral
     * plus a place unit at index NumLen-2-i, counting from tens upward, and a zero digit gets no
     * unit. Example "123": 一+百, 二+十, then 三, giving 一百二十三. A non-digit character, or more than 12
     * digits, indexes outside the arrays and throws.
     */
    public static String toChineseNumber(String num) {
        String[] CN_UPPER_NUMBER = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String[] CN_UPPER_MONETRAY_UNIT = {"十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千"};

        String chineseStr = "";
        int NumLen = num.length();
        for (int i = 0; i < NumLen; i++) {
            int n = num.charAt(i) - '0';
            if (i != NumLen - 1 && n != 0) {
                chineseStr += CN_UPPER_NUMBER[n] + CN_UPPER_MONETRAY_UNIT[NumLen - 2 - i];
            } else {
                chineseStr += CN_UPPER_NUMBER[n];
            }
        }
        return chineseStr;
    }

    public static boolean isPhoneNumber(String phoneNumber){
        // Matches exactly 11 digits beginning with 1, so 13800000000 passes while 12 digits or a
        // leading 0 fail; the pattern is compiled on every call.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * 切换键盘显示状态
     * @param activity 当前activity
     */
    public static void toggleKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Called without a view, isActive reports whether the input method is active for the
            // current window, and the toggle runs only then.
            boolean isHideSoftInput = manager.isActive();
            if (isHideSoftInput) {
                // toggleSoftInput flips the keyboard's visibility: it shows the keyboard if hidden
                // and hides it if shown.
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 关闭键盘
     * @param activity 当前activity
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Compares the whole softInputMode value, adjust bits included, with STATE_HIDDEN;
            // hiding also needs a focused view, because its window token identifies the keyboard's
            // window.
            if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                if (activity.getCurrentFocus() != null)
                    manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Each build*Json method returns a flat JSON string such as {"funName":"OnBuyComplete"}; a
     * JSONException is printed and the object built so far is still returned.
     */
    public static String buildBuyCompleteJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("funName", "OnBuyComplete");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildReadCompleteJson(String taskId) {
        JSONObject json = new JSONObject();
        try {
            json.put("funName", "OnReadComplete");
            json.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildForceInitJson(String bookEntityJson) {
        JSONObject json = new JSONObject();
        try {
            json.put("funName", "ForceInit");
            json.put("methodName", "book_xi_you_ji" + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildVisibleChangeJson(boolean onscreen) {
        JSONObject json = new JSONObject();
        try {
            json.put("funName", "OnVisibleChange");
            // Visibility is sent as the string "1" or "0", not as a JSON boolean.
            json.put("isVisible", onscreen ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildShareCompleteJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("funName", "OnShareComplete");
            json.put("result", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
