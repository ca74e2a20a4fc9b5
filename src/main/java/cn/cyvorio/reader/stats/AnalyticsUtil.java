/*
 * Each call looks up the "service_umeng" system service from the app context and forwards to it.
 * When the context or the service is missing, the event is dropped.
 */
package cn.cyvorio.reader.stats;

import com.solsabex.framework.utils.BaseApp;

/**
 * Static shortcuts to the analytics service; nothing is recorded before the app registers it.
 */
public class AnalyticsUtil {

    public static void onEvent(String eventId) {
        StatsReporterImpl reporter = getReporter();
        if (reporter != null) {
            reporter.onEvent(eventId);
        }
    }

    public static void onEventText(String text) {
        StatsReporterImpl reporter = getReporter();
        if (reporter != null) {
            reporter.onEventText(text);
        }
    }

    private static StatsReporterImpl getReporter() {
        if (BaseApp.getContext() == null) {
            return null;
        }
        // A null service casts to null, which the callers treat as "not registered".
        return (StatsReporterImpl) BaseApp.getContext().getSystemService("service_umeng");
    }
}
