/*
 * Fetches a DailyStatus from the init-list URL on a new background thread for each refresh call,
 * stores it when available, and then notifies listeners on the main thread. getConfig returns null
 * until a refresh succeeds, and a failed fetch keeps the previous value.
 */
package cn.cyvorio.reader.config;

import cn.cyvorio.reader.base.model.DailyStatus;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.HttpTask;
import com.solsabex.framework.utils.MainThreadUtils;

public class ConfigServiceImpl implements ConfigService {

    private DailyStatus config;
    private ConfigNotifier notifier = new ConfigNotifier();

    @Override
    public ConfigNotifier getNotifier() {
        return notifier;
    }

    @Override
    public DailyStatus getConfig() {
        return config;
    }

    @Override
    public void refresh() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String url = ApiRequestBuilder.getInitListUrl();
                HttpTask<DailyStatus> task = new HttpTask<>();
                DailyStatus result = task.doGet(url, new DailyStatus());
                Logger.d("OnlineConfigServiceImpl", "result.isAvailable(): " + result.isAvailable());
                if (result.isAvailable()) {
                    updateConfig(result);
                }
            }
        }.start();
    }

    private void updateConfig(DailyStatus config) {
        // The field is written on the background thread before the post, so listeners that call
        // getConfig see the new value.
        this.config = config;
        MainThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                getNotifier().notifyListeners();
            }
        });
    }
}
