/*
 * Handles calls that page script makes into the app through the hybrid web view. onCallMethodImpl
 * receives a method name and a table of string parameters and first offers them to an optional
 * intercept listener. It then dispatches known names to a fresh JsBridge, whose methods change the
 * title bar, open further web scenes, read stored preferences, start activities or run a share,
 * and report results back to the page through runJs. The share service is looked up in
 * onCreateImpl, so bridge share calls assume creation has finished. A first-load flag makes later
 * returns to view notify the page with onVisible.
 */
package cn.cyvorio.reader.modules.webview;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.cyvorio.reader.base.fragment.SceneNavigator;
import cn.cyvorio.reader.widgets.AppTitleBar;
import cn.sharesdk.framework.Platform;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.RouteRequest;
import com.solsabex.framework.app.transition.TransitionAnim;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebFragment extends RouteRequest<SceneNavigator> {

    /**
     * Passed on as isPlayBGM to every web scene opened from this one; nothing in the shown code
     * sets it to anything but true.
     */
    private boolean mIsPlayingBackground = true;
    private ShareService mShareService;

    /**
     * Lets a holder take over bridge calls; returning true from intercept skips the built-in
     * dispatch and counts the call as handled.
     */
    public interface OnCallMethodInterceptListener {
        boolean intercept(String methodName, Hashtable<String, String> params);
    }

    private OnCallMethodInterceptListener mOnCallMethodInterceptListener;

    /**
     * A new instance is made for every call, so it keeps no state of its own and reads the
     * fragment's fields and arguments instead.
     */
    public class JsBridge{
        public void openWindow(String title, String url,String hasAnim,String slidable) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("weburl", url);
            // The flag is stored as true for every value except "1", including null.
            bundle.putBoolean("slidable", !"1".equals(slidable));
            // The new scene inherits this scene's "from" argument, so getArguments() must be
            // non-null here.
            bundle.putString("from",getArguments().getString("from"));
            bundle.putBoolean("isPlayBGM",mIsPlayingBackground);
            bundle.putBoolean("isPreviousWeb",true);

            TransitionAnim anim = TransitionAnim.RIGHT_TO_LEFT;
            // Only an explicit "0" drops the animation; null or any other value keeps the
            // right-to-left slide.
            if ("0".equals(hasAnim)) {
                anim = TransitionAnim.ANIM_NONE;
            }
            getUIFragmentHelper().openWebFragment(bundle, BaseWebFragment.this,anim);
        }

        /**
         * The menu's click runs jsCallBack as script with no arguments; the title bar must be an
         * AppTitleBar for the cast to succeed.
         */
        public void addRightMenu(String txt,final String jsCallBack) {
            ((AppTitleBar) getTitleBar()).setRightMenu(txt, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseWebFragment.this.runJs(jsCallBack);
                }
            });
        }

        /**
         * The color arrives without a leading hash, so "ff0000" becomes "#ff0000";
         * Color.parseColor throws IllegalArgumentException for text that is not a valid color.
         */
        public void setTitleColor2(String color){
            ((AppTitleBar) getTitleBar()).setTitleColor(Color.parseColor("#"+color));
        }

        /**
         * Each entry maps a preference key to a script function name, and that function is run
         * with the key and its stored value, so {"uid": "onUid"} runs onUid with "uid" and the
         * stored string; one script call per entry, in the table's own iteration order.
         */
        public void passAppValues(Hashtable<String, String> params){
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String skey = entry.getKey();
                String jsRemoteCall = entry.getValue();
                String sval = PrefsHelper.getString(skey);
                runJs(jsRemoteCall, skey, sval);
            }
        }

        /**
         * A null table does nothing; otherwise the "mobile" entry follows "tel:" and ACTION_CALL
         * places the call directly rather than opening the dialer.
         */
        public void callMobile(Hashtable<String, String> params) {
            if (params != null) {
                String toPhoneNumber = params.get("mobile");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + toPhoneNumber));
                startActivity(intent);
            }
        }

        /**
         * The content is parsed first as raw JSON and, if that fails, once more after
         * URL-decoding; if both fail the stack trace is printed and no callback runs.
         */
        public void doShare(String platform, String shareContent, final String callbackCmd) {
            try {
                JSONObject jsonObject = new JSONObject(shareContent);
                share(platform, jsonObject, callbackCmd);
            } catch (JSONException e) {
                try {
                    String value = URLDecoder.decode(shareContent);
                    share(platform, new JSONObject(value), callbackCmd);
                } catch (JSONException jsonE) {
                    jsonE.printStackTrace();
                }
            }
        }

        /**
         * Each field reads the JSON key exactly as spelled below, and optString gives an empty
         * string for any absent key.
         */
        private void share(String platform, JSONObject shareContent, final String callbackCmd) {
            ShareContent shareInfo = new ShareContent();
            shareInfo.text = shareContent.optString("text");
            shareInfo.url = shareContent.optString("url");
            shareInfo.description = shareContent.optString("decription");
            shareInfo.imageUrl = shareContent.optString("imageUrl");
            shareInfo.title = shareContent.optString("title");
            shareInfo.titleUrl = shareContent.optString("titleUrl");
            shareInfo.site = shareContent.optString("site");
            shareInfo.siteUrl = shareContent.optString("siteUrl");

            // The scene's share_tag argument is handed to the listener.
            String shareTag = getArguments().getString("share_tag");
            // Each outcome runs the callback with one word, "success", "fail" or "cancel", and
            // only when a callback name was given.
            ShareListener listener =  new ShareListener(shareTag) {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> res, String message) {
                    if (!TextUtils.isEmpty(callbackCmd)) {
                        runJs(callbackCmd, "success");
                    }
                }

                @Override
                public void onError(Platform platform, int action, Throwable t, String message) {
                    if (!TextUtils.isEmpty(callbackCmd)) {
                        runJs(callbackCmd, "fail");
                    }
                }

                @Override
                public void onCancel(Platform platform, int action, String message) {
                    if (!TextUtils.isEmpty(callbackCmd)) {
                        runJs(callbackCmd, "cancel");
                    }
                }
            };
            // A platform name matching none of these four branches shares nothing and never runs
            // the callback.
            if ("QQ".equals(platform)) {
                mShareService.shareToQQ(getActivity(), shareInfo, listener);
            } else if ("QQZone".equals(platform)) {
                mShareService.shareToQZone(getActivity(), shareInfo, listener);
            } else if ("WX".equals(platform)) {
                mShareService.shareToWX(getActivity(), shareInfo, listener);
            } else if ("WXCircle".equals(platform)) {
                mShareService.shareToWXCircle(getActivity(), shareInfo, listener);
            }
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Bridge share calls depend on this lookup having run.
        mShareService = (ShareService) getSystemService("service_share");
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle intentData) {
        return new Class[]{
                BaseWebFragment.class,
                WebFragment.class
        };
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
    }

    @Override
    public void setWebView(HybirdWebView webView) {
        super.setWebView(webView);
        // Remote debugging of web contents needs API 19, where the call exists, and is turned on
        // only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= 19
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Appends app markers to the existing user agent so a page can tell it runs inside the
        // app, ending in "AppVersion/" followed by the version name.
        String oldUserAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(oldUserAgent + " AppOS/android " + "AppFrom/Reader" + " AppVersion/" + VersionUtils.getVersionName(getActivity()));
        webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
        webView.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
    }


    /**
     * Cleared the first time the scene becomes visible after init, so onVisible is sent only on
     * later returns to view.
     */
    private boolean mIsFirstLoad = true;
    @Override
    public boolean onCallMethodImpl(String methodName, Hashtable<String, String> params) {
        Logger.d("jsbridge", "onCallMethod : " + methodName);

        // The listener sees every call before any built-in handling.
        if (mOnCallMethodInterceptListener != null && mOnCallMethodInterceptListener.intercept(methodName, params)) {
            return true;
        }

        JsBridge jsBridge = new JsBridge();
        if ("showRightMenu".equals(methodName)) {
            // A null table gives a null-free empty menu text and callback.
            String txt = params == null ? "" : params.get("txt");
            String jsCallBack = params == null ? "" : params.get("jsCallBack");
            jsBridge.addRightMenu(txt,jsCallBack);
            return true;
        } else if ("openNewWindow".equals(methodName)) {
            String title = params.get("title");
            String url = params.get("url");
            String hasAnim = params.get("hasAnim");
            String slidable = params.get("slidable");
            jsBridge.openWindow(title,url,hasAnim,slidable);
            return true;
        } else if ("exit".equals(methodName)) {
            // With no parameters the scene simply closes.
            if (params == null) {
                finish();
                return true;
            }
            String refresh = params.get("refresh");
            finish();
            // A refresh of "1" reloads the parent WebFragment after this scene closes, so a page
            // can refresh the one that opened it.
            if ("1".equals(refresh) && getParent() != null && getParent() instanceof WebFragment) {
                ((WebFragment) getParent()).reload();
            }
            return true;
        } else if ("openBrowser".equals(methodName)) {
            String url = params.get("url");
            // An empty or missing url is ignored but still reported as handled.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        } else if ("getAppValue".equals(methodName)) {
            jsBridge.passAppValues(params);
            return true;
        } else if ("callMobile".equals(methodName)) {
            jsBridge.callMobile(params);
            return true;
        } else if ("statusColor".equals(methodName)) {
            jsBridge.setTitleColor2(params.get("color"));
            return true;
        } else if ("doShare".equals(methodName)) {
            jsBridge.doShare(params.get("platform"), params.get("data"), params.get("jsCallBack"));
            return true;
        }
        return false;
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // onVisible is sent only once the fragment is initialised and only from the second visible
        // time on.
        if (visibleToUser) {
            if (isInited()) {
                if (!mIsPlayingBackground) {
                }
                if (!mIsFirstLoad) {
                    runJs("onVisible");
                }
                mIsFirstLoad = false;
            }
        }
    }

    /**
     * Replaces any previous listener; passing null restores the default dispatch.
     */
    public void setOnCallMethodInterListener(OnCallMethodInterceptListener l) {
        mOnCallMethodInterceptListener = l;
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
    }
}
