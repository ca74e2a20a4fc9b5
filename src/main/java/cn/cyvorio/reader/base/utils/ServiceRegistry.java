/*
 * Builds the app's service table when constructed. It first runs the inherited registerServices,
 * installs ErrorMessages as the error text provider, then registers each app service under a
 * string key. Several entries are anonymous adapters: a factory that wraps fragments in
 * SceneNavigator, an upload token provider that builds an encrypted request, and a push service
 * that turns a device id into a bind request. It also adds a route handler to the service already
 * stored under "web_event_srv".
 */
package cn.cyvorio.reader.base.utils;

import cn.cyvorio.reader.base.fragment.SceneNavigator;
import cn.cyvorio.reader.base.model.AesKeyHolder;
import cn.cyvorio.reader.account.AccountServiceImpl;
import cn.cyvorio.reader.audio.AudioPlayer;
import cn.cyvorio.reader.channel.ApkChannelProvider;
import cn.cyvorio.reader.config.ConfigServiceImpl;
import cn.cyvorio.reader.dialog.DialogQueueImpl;
import cn.cyvorio.reader.router.ModuleRouterImpl;
import cn.cyvorio.reader.stats.StatsReporterImpl;
import cn.cyvorio.reader.version.VersionCheckerImpl;
import cn.cyvorio.reader.view.GamePlayerView;

import com.solsabex.framework.app.transition.BaseScene;
import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.app.transition.RouteRequest;
import com.solsabex.framework.app.transition.UIFragment;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.service.ServiceManager;
import com.solsabex.framework.navigate.UIFragmentHelperProvider;
import com.solsabex.framework.route.RouteHandler;
import com.solsabex.framework.route.RouteRegistry;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsHelper;

import com.cyvorio.base.auth.AuthToken;
import com.cyvorio.base.service.push.BasePushService;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.base.service.upload.TokenProvider;
import com.cyvorio.base.service.upload.UploadTask;

import java.util.Hashtable;

public class ServiceRegistry extends ServiceManager {

    public ServiceRegistry() {
        // Runs before the app's own registrations. The "web_event_srv" lookup further down needs
        // that entry to exist by the time it runs.
        registerServices();
        ErrorManager.getInstance().setProvider(new ErrorMessages());
        register("login_srv", new AccountServiceImpl());
        register("srv_bg_audio", new AudioPlayer());
        register("upgrade_srv", new VersionCheckerImpl());
        register("service_config", new ConfigServiceImpl());
        register("service_umeng", new StatsReporterImpl());

        register("com.cyvorio.security", new ApkChannelProvider());

        register("ui_helper_svs", new UIFragmentHelperProvider() {
            @Override
            public <T extends BaseScene> T getUIFragmentHelper(
                    UIFragment uiFragment) {
                // Returns a new SceneNavigator for each fragment. The cast to T is unchecked, and
                // a fragment that is not a BaseUIFragment fails the inner cast.
                return (T) new SceneNavigator(
                        (BaseUIFragment) uiFragment);
            }
        });
        /**
         * 注册七牛服务组件
         */
        register("com.cyvorio.service.upload_qiniu",
                new TokenProvider() {
                    @Override
                    public String getTokenUrl() {
                        return ApiRequestBuilder.getQiniuTokenUrl();
                    }

                    @Override
                    public String getSecondaryTokenUrl() {
                        // Both token URL methods return the same address.
                        return ApiRequestBuilder.getQiniuTokenUrl();
                    }

                    @Override
                    public AuthToken requestAuthToken(
                            UploadTask task) {
                        // A fresh key holder is made per request and handed to both the body
                        // builder and the HttpTask, so the request body and the call share that
                        // one holder.
                        AesKeyHolder aesKeyHolder = new AesKeyHolder();
                        String param = ApiRequestBuilder.buildEncryptedBody(aesKeyHolder);
                        String url = ApiRequestBuilder.getQiniuTokenUrl();
                        return new HttpTask<>()
                                .request(url, param, aesKeyHolder);
                    }
                });

        // The cast assumes the service under this key is a RouteRegistry. The handler added here
        // returns false for every request.
        RouteRegistry routeRegistry = (RouteRegistry) get("web_event_srv");
        routeRegistry.addHandler(new RouteHandler() {
            @Override
            public boolean handle(RouteRequest request, String action,
                                  Hashtable<String, String> params) {
                return false;
            }
        });

        register("service_share", new ShareService());

        // 游戏播放器(scene_unity)
        register("srv_game_provider", new GamePlayerView(BaseApp.getContext()));

        register("service_dialogQueue", new DialogQueueImpl());

        register("com.jens.base.push", new BasePushService() {
            @Override
            public String buildRequestBody(String s) {
                return ApiRequestBuilder.getBindDeviceUrl(s);
            }

            @Override
            public String buildPayload(String s) {
                // Also stores the id under "sp_push_device_id"; s + "" stores the text "null" when
                // s is null. Both methods return the same bind-device value.
                PrefsHelper.putString("sp_push_device_id", s + "");
                return ApiRequestBuilder.getBindDeviceUrl(s);
            }
        });

        register("com.cyvorio.module_manager", new ModuleRouterImpl());
    }


}
