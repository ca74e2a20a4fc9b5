/*
 * Forwards a message to the system service registered as "debug_service" through
 * DebugSupportService.onResult; any exception, including a missing service or a failed cast, is
 * caught and ignored.
 */
package com.solsabex.framework.reflect;

import com.solsabex.framework.debug.support.DebugSupportService;
import com.solsabex.framework.utils.BaseApp;

/**
 * DebugLogger
 *
 */
public class DebugLogger {
    private static String dbName = "appdata.db";

    private static long defaultId = -1L;

    public static void log(String info) {
        try {
            DebugSupportService debugService = (DebugSupportService) BaseApp.getContext()
                    .getSystemService("debug_service");
            debugService.onResult(info);
        } catch (Exception exception) {
        }
        return;
    }
}
