/*
 * Gives the last fetched DailyStatus, a way to fetch it again, and the notifier told after each
 * update.
 */
package cn.cyvorio.reader.config;

import cn.cyvorio.reader.base.model.DailyStatus;

import com.solsabex.framework.service.ServiceCallback;

public interface ConfigService extends ServiceCallback {

    DailyStatus getConfig();

    void refresh();

    ConfigNotifier getNotifier();

}
