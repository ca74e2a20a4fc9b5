package com.solsabex.miniplugin.environment;

import android.app.Activity;

/**
 * 占坑Activity：系统启动的是宿主中声明的这些类，InstrumentationHook再用插件的ClassLoader创建插件里真正的Activity
 */
public class MPStubActivity extends Activity {

    /**
     * 游戏插件的占坑Activity
     */
    public static class StubGameActivity extends MPStubActivity {
    }

    /**
     * 普通插件的占坑Activity
     */
    public static class StubStandActivity extends MPStubActivity {
    }
}
