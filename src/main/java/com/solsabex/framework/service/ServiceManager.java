/*
 * Keeps a name-keyed map of service instances and fills it with the framework defaults when
 * registerServices runs. The messenger provider is handed the remote player as its callback while
 * both are being registered. getInstance reads the locator from ServiceRegistry and casts it, so a
 * ServiceManager has to be installed there with setLocator first: a different ServiceLookup causes
 * a ClassCastException, and no locator yields null. Because register keeps the first entry for a
 * name, services registered before registerServices replace the matching defaults.
 */
package com.solsabex.framework.service;

import com.solsabex.framework.download.db.DownloadStore;
import com.solsabex.framework.plugin.NetworkObserver;
import com.solsabex.framework.route.DefaultRouteRegistry;
import com.solsabex.framework.navigate.impl.SceneNavigatorImpl;
import com.solsabex.framework.service.event.BroadcastEventChain;
import com.solsabex.framework.service.event.HandlerExecutor;
import com.solsabex.framework.service.messenger.MessengerProvider;
import com.solsabex.framework.service.messenger.MessengerProviderImpl;
import com.solsabex.framework.service.player.RemotePlayer;
import com.solsabex.framework.task.TaskQueue;
import com.solsabex.framework.utils.BaseApp;

import java.util.HashMap;

/**
 * 默认的服务定位器<br/>
 * 用于注册、查找基础服务
 */
public class ServiceManager implements ServiceLookup {
    /**
     * Keys are the string service names, or the fully qualified class name for class-keyed entries
     * such as DownloadStore, matching what getService looks up.
     */
    private HashMap<String, Object> services = new HashMap<String, Object>();

    /**
     * 注册默认服务实例
     */
    public void registerServices() {
        register("networkobserver_srv", new NetworkObserver());

        //消息解析指令总线
        MessengerProvider messengerProvider = new MessengerProviderImpl(BaseApp.getContext());
        register("service_bus", messengerProvider);

        //Player服务注册
        RemotePlayer remotePlayer = new RemotePlayer(BaseApp.getContext());
        register("player_bus", remotePlayer);
        // The remote player becomes the receiver of messages parsed by this provider, so both
        // objects are registered and also linked to each other.
        messengerProvider.setCallback(remotePlayer);

        //统一事件派发
        register("svs_event_chain", new TaskQueue());

        //IO处理线程
        register("srv_io_handler", new HandlerExecutor("srv_io_handler"));
        register("srv_io_handler_network", new HandlerExecutor("srv_io_handler_network"));

        //场景管理
        register("srv_scene_manager", new SceneNavigatorImpl());

        //web事件服务
        register("web_event_srv", new DefaultRouteRegistry());

        //跨进程事件服务
        register("action_event_srv", new BroadcastEventChain(BaseApp.getContext()));

        //下载记录库
        register(DownloadStore.class.getName(), new DownloadStore());
    }

    /**
     * 当前安装的服务定位器
     */
    public static ServiceManager getInstance() {
        return (ServiceManager) ServiceRegistry.getInstance().getLocator();
    }

    /**
     * 获取以类名注册的服务
     */
    public <T> T getService(Class<T> cls) {
        // Looks up the entry stored under cls.getName(); it returns null when nothing is
        // registered and throws ClassCastException when the stored object is not of type T.
        return cls.cast(get(cls.getName()));
    }

    @Override
    public Object get(String name) {
        return services.get(name);
    }

    /**
     * 注册基础服务实例，已注册的名称不会被覆盖
     *
     * @param name    服务名称
     * @param service 指定服务类型
     */
    public void register(String name, Object service) {
        // The first registration for a name wins and later ones are silently ignored, so a second
        // registerServices call keeps the original instances.
        if (!services.containsKey(name)) {
            services.put(name, service);
        }
    }
}
