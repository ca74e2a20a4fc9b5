package cn.cyvorio.reader.stats;

import com.solsabex.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;

/**
 * The analytics service ("service_umeng"): hands events and error texts to the analytics SDK.
 */
public class StatsReporterImpl {

    public void onEvent(String eventId) {
        MobclickAgent.onEvent(BaseApp.getContext(), eventId);
    }

    /**
     * The text goes out as an error report, not as a named event.
     */
    public void onEventText(String text) {
        MobclickAgent.reportError(BaseApp.getContext(), text);
    }
}
