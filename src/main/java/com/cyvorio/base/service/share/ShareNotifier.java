/*
 * Keeps the listeners that hear about every share outcome, whichever call started the share.
 */
package com.cyvorio.base.service.share;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 把每次分享的结果连同分享的 tag 通知给登记的监听
 */
public class ShareNotifier {
    private List<ShareListener> mListeners = new ArrayList<ShareListener>();

    public void addListener(ShareListener listener) {
        // Duplicates are judged by equals, so adding an equal listener twice registers it once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ShareListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Package-private, so only share code in this package fires it. Iterating a copy lets a
     * listener remove itself during the callback without a ConcurrentModificationException.
     */
    void notifyComplete(Platform platform, int action, HashMap<String, Object> data, String tag) {
        for (ShareListener listener : new ArrayList<ShareListener>(mListeners)) {
            listener.onComplete(platform, action, data, tag);
        }
    }

    void notifyError(Platform platform, int action, Throwable t, String tag) {
        for (ShareListener listener : new ArrayList<ShareListener>(mListeners)) {
            listener.onError(platform, action, t, tag);
        }
    }
}
