/*
 * Finds the process's ActivityThread by calling its static currentActivityThread method through
 * reflection. It then reads or replaces the mInstrumentation field, or reads the mH Handler. Every
 * call looks the thread up again. If the class cannot be found, the getters return null and the
 * setter does nothing.
 */
package com.solsabex.miniplugin.utils;

import android.app.Instrumentation;
import android.os.Handler;

/**
 * 读写当前进程ActivityThread中的Instrumentation和消息Handler(mH)
 */
public class ActivityThreadHooks {

    private static Object currentActivityThread() {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            // The target is null because the method is static; the empty type and argument arrays
            // match its no-argument form.
            return Reflect.invokeMethodWithArgs(clazz, null, "currentActivityThread",
                    new Class[]{}, new Object[]{});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Instrumentation getInstrumentation() {
        Object thread = currentActivityThread();
        return thread == null ? null : (Instrumentation) Reflect.getField(thread, "mInstrumentation");
    }

    public static void setInstrumentation(Instrumentation instrumentation) {
        Object thread = currentActivityThread();
        if (thread != null) {
            Reflect.setField(thread, "mInstrumentation", instrumentation);
        }
    }

    public static Handler getHandler() {
        Object thread = currentActivityThread();
        return thread == null ? null : (Handler) Reflect.getField(thread, "mH");
    }
}
