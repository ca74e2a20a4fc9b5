/*
 * Reading statistics. Events go to AnalyticsUtil, and JSON messages built by AppUtils are
 * delivered through sendLog. sendLog forwards a message only when the "srv_game_provider" service
 * is a PageView. Each builder has a matching sender that simply calls sendLog.
 */
package cn.cyvorio.reader.scale;

import android.os.Bundle;

import cn.cyvorio.reader.base.utils.AppUtils;
import cn.cyvorio.reader.stats.AnalyticsUtil;
import cn.cyvorio.reader.view.PageView;

import com.solsabex.framework.app.transition.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;

/**
 * 阅读统计：打点，并把阅读、分享、兑换的结果以 ClientCallBack 消息报给游戏播放器（"srv_game_provider"）。
 */
public class ReaderStatHelper {

    /**
     * 界面事件打点；不拦截事件，返回 false
     */
    public static boolean handleEvent(BaseUIFragment fragment, String action, Bundle bundle) {
        AnalyticsUtil.onEvent(action);
        return false;
    }

    public static void openBook(String bookId, String title) {
        // Book id and title are joined with spaces and sent as event text.
        AnalyticsUtil.onEventText("open_book " + bookId + " " + title);
    }

    /**
     * 分享完成的消息
     */
    public static String buildStats() {
        return AppUtils.buildShareCompleteJson();
    }

    public static void reportStats(String stats) {
        // Forwards the shared message unchanged.
        sendLog(stats);
    }

    /**
     * 兑换（购买）完成的消息
     */
    public static String getCurrent() {
        return AppUtils.buildBuyCompleteJson();
    }

    public static void update(String current) {
        // Forwards the purchase message unchanged.
        sendLog(current);
    }

    /**
     * 读完任务的消息
     */
    public static String buildTaskLog(String taskId) {
        return AppUtils.buildReadCompleteJson(taskId);
    }

    public static void sendLog(String json) {
        // Without an app context, or when the service is not a PageView, the message is dropped
        // silently.
        Object player = BaseApp.getContext() != null ? BaseApp.getContext().getSystemService("srv_game_provider") : null;
        if (player instanceof PageView) {
            ((PageView) player).showMessage("Main", "ClientCallBack", json);
        }
    }
}
