/*
 * Common contract for a page: it attaches to a parent ViewGroup, toggles visibility, shows error
 * messages, handles keys and exposes its ViewListenerHolder.
 */
package cn.cyvorio.reader.view;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.solsabex.framework.service.ServiceCallback;

/**
 * 页面统一接口.
 */
public interface PageView extends ServiceCallback {

    void attachTo(ViewGroup parent);

    void show();

    void hide();

    void release();

    void showMessage(String errorTitle, String errorDetail, String experienceHint);

    void setVisible(boolean visible);

    boolean onKey(int keyCode, KeyEvent keyEvent);

    ViewListenerHolder getListeners();
}
