/*
 * Keeps an ordered list of UserChangeListener objects and calls each of them in insertion order
 * when a login or logout is announced.
 */
package cn.cyvorio.reader.account;

import cn.cyvorio.reader.base.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserChangeNotifier {

    private List<UserChangeListener> listeners = new ArrayList<>();

    public UserChangeNotifier() {

    }

    public void addListener(UserChangeListener listener) {
        // contains uses equals, so adding the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyLogin(UserInfo userInfo) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onLogin(userInfo);
        }
    }

    public void notifyLogout(UserInfo userInfo) {
        for (int i = 0; i < listeners.size(); i++) {
            UserChangeListener listener = listeners.get(i);
            // Null entries are skipped here.
            if (listener != null) {
                listener.onLogout(userInfo);
            }
        }
    }
}
