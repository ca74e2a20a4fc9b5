/*
 * Fragment that can receive key presses and new intents; by default it reports keys as unhandled
 * and does nothing on finish.
 */
package com.solsabex.framework.app.transition;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * 由NavigateActivity托管的界面，接收按键与新的Intent
 */
public class UIFragment extends BaseFragment {

    /**
     * @return 是否已处理该按键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * 关闭界面
     */
    public void finish() {
    }
}
