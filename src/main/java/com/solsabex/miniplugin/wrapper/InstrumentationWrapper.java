/*
 * Extends Instrumentation but holds the original instance and sends newActivity and
 * callActivityOnCreate to it. A subclass installed in place of the process's Instrumentation can
 * then override just what it intercepts. Methods not overridden here run Instrumentation's own
 * code on this instance.
 */
package com.solsabex.miniplugin.wrapper;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

/**
 * 包装原Instrumentation：创建Activity和调用onCreate转给原实例，子类只改写需要拦截的调用
 */
public class InstrumentationWrapper extends Instrumentation {
    private Instrumentation mBase;

    public InstrumentationWrapper(Instrumentation base) {
        mBase = base;
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return mBase.newActivity(cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        mBase.callActivityOnCreate(activity, icicle);
    }
}
