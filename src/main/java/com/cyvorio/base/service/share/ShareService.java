/*
 * Shares content to four named platforms through one path. The caller's listener tag is captured
 * and the text is joined with the link. The platform callback then reports each result first to
 * the caller's listener and then to every listener registered on the notifier. Notifier listeners
 * therefore see all shares, while the per-call listener sees only its own.
 */
package com.cyvorio.base.service.share;

import android.app.Activity;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * 分享服务（"service_share"）：分享到 QQ、QQ 空间、微信、朋友圈，结果回给调用者并通知登记的监听
 */
public class ShareService {
    private ShareNotifier mNotifier = new ShareNotifier();

    public ShareNotifier getNotifier() {
        return mNotifier;
    }

    public void shareToQQ(Activity activity, ShareContent content, ShareListener listener) {
        share(activity, new Platform("QQ"), content, listener);
    }

    public void shareToQZone(Activity activity, ShareContent content, ShareListener listener) {
        share(activity, new Platform("QZone"), content, listener);
    }

    public void shareToWX(Activity activity, ShareContent content, ShareListener listener) {
        share(activity, new Platform("Wechat"), content, listener);
    }

    public void shareToWXCircle(Activity activity, ShareContent content, ShareListener listener) {
        share(activity, new Platform("WechatMoments"), content, listener);
    }

    private void share(Activity activity, Platform platform, ShareContent content, final ShareListener listener) {
        // Read once before sharing, so the same tag reaches both the caller and the notifier
        // listeners.
        final String tag = listener == null ? null : listener.getTag();
        // 正文后附上链接
        String text = content.text == null ? "" : content.text;
        if (!TextUtils.isEmpty(content.url)) {
            // Text "Hi" with url "u" becomes "Hi u"; an empty text becomes just "u"; no url leaves
            // the text unchanged.
            text = TextUtils.isEmpty(text) ? content.url : text + " " + content.url;
        }
        platform.share(activity, content.title, text, new Platform.Callback() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                if (listener != null) {
                    listener.onComplete(platform, action, result, tag);
                }
                // Notifier listeners are called after the caller's listener, and are called even
                // when that listener is null.
                mNotifier.notifyComplete(platform, action, result, tag);
            }

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                if (listener != null) {
                    listener.onError(platform, action, t, tag);
                }
                mNotifier.notifyError(platform, action, t, tag);
            }
        });
    }
}
