/*
 * Keeps a duplicate-free list of ViewListener objects and tells each one when the page finishes
 * loading.
 */
package cn.cyvorio.reader.view;

import java.util.ArrayList;
import java.util.List;

public class ViewListenerHolder {

    private List<ViewListener> listeners = new ArrayList<>();

    public void addListener(ViewListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ViewListener listener) {
        listeners.remove(listener);
    }

    public void notifyLoadFinish() {
        // Iterating over a copy lets a listener add or remove listeners inside onLoadFinish
        // without disturbing this loop.
        for (ViewListener listener : new ArrayList<>(listeners)) {
            listener.onLoadFinish();
        }
    }


}
