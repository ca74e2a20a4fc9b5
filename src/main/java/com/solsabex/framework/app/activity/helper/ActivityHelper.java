/*
 * Holds a user id, user name and token fixed at construction. There are no setters, so each
 * instance keeps the values it was created with.
 */
package com.solsabex.framework.app.activity.helper;

/**
 * 宿主传给插件的当前用户身份
 */
public class ActivityHelper {
    private String mUserId;
    private String mUserName;
    private String mToken;

    public ActivityHelper(String userId, String userName, String token) {
        mUserId = userId;
        mUserName = userName;
        mToken = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getToken() {
        return mToken;
    }
}
