/*
 * Hooks main-process creation but adds nothing beyond what BaseApp does.
 */
package com.cyvorio.base.app;

import com.solsabex.framework.utils.BaseApp;

public class CyvorioApp extends BaseApp {

    @Override
    public void onMainProcessCreate() {
        super.onMainProcessCreate();
    }
}
