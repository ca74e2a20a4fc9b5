/*
 * Starts the main process: builds the app's service registry, installs it as the framework
 * registry's locator, registers every scene fragment with the scene navigator taken from that
 * registry, and restores the server environment.
 */
package cn.cyvorio.reader;

import cn.cyvorio.reader.base.utils.ApiRequestBuilder;
import cn.cyvorio.reader.base.utils.ServiceRegistry;

import com.cyvorio.base.app.CyvorioApp;
import com.solsabex.framework.navigate.SceneNavigator;
import com.solsabex.framework.utils.PrefsHelper;
import com.solsabex.scene.SceneFragmentMap;

/**
 * 应用入口：装上应用的服务定位器，注册全部场景，恢复调试页保存的服务器环境
 */
public class App extends CyvorioApp {
    /**
     * 是否为调试版本
     */
    public static boolean debugEnabled = false;

    @Override
    public void onMainProcessCreate() {
        super.onMainProcessCreate();
        ServiceRegistry registry = new ServiceRegistry();
        com.solsabex.framework.service.ServiceRegistry.getInstance().setLocator(registry);
        ((SceneNavigator) registry.get("srv_scene_manager")).registerScenes(SceneFragmentMap.getSceneFragments());
        // Without a value saved by the debug page, the current environment is kept as it is.
        ApiRequestBuilder.setEnvironment(PrefsHelper.getInt("debug_env_mode", ApiRequestBuilder.getEnvironment()));
    }
}
