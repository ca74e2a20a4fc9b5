/*
 * Base share callback whose three methods do nothing, so subclasses override only the outcomes
 * they need. The tag set in the constructor is passed back as the last argument of each callback.
 */
package com.cyvorio.base.service.share;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * 分享回调；最后一个参数是分享的 tag，即传给 shareToXX 的监听所带的 tag
 */
public class ShareListener {
    /**
     * Null when built with the no-argument constructor, and then callbacks receive a null tag.
     */
    private String mTag;

    public ShareListener() {
    }

    public ShareListener(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public void onComplete(Platform platform, int action, HashMap<String, Object> data, String tag) {
    }

    public void onError(Platform platform, int action, Throwable t, String tag) {
    }

    public void onCancel(Platform platform, int action, String tag) {
    }
}
