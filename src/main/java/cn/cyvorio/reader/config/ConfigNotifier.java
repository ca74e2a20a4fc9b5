/*
 * Holds ConfigListener objects in a list created on the first add, and calls each one in order on
 * notifyListeners.
 */
package cn.cyvorio.reader.config;

import java.util.ArrayList;
import java.util.List;

public class ConfigNotifier {
    private List<ConfigListener> listeners;

    public void addListener(ConfigListener listener) {
        // Before the first add, remove and notify do nothing.
        if (listeners == null) {
            listeners = new ArrayList<ConfigListener>();
        }
        // Duplicates by equals are ignored, and null entries are skipped when notifying.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConfigListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ConfigListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onConfigChanged();
                }
            }
        }
    }
}
