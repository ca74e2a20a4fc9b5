/*
 * Stores listeners in insertion order and fans events out to them. The checker calls the
 * package-private notify methods.
 */
package cn.cyvorio.reader.version;

import cn.cyvorio.reader.base.model.UpgradeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of the version checker, kept in order without duplicates.
 */
public class VersionCheckNotifier {
    private List<VersionCheckListener> mListeners = new ArrayList<VersionCheckListener>();

    public void addListener(VersionCheckListener listener) {
        // contains uses equals, so adding a listener a second time changes nothing.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(VersionCheckListener listener) {
        mListeners.remove(listener);
    }

    void notifyNewVersion(boolean manual, UpgradeInfo info) {
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (VersionCheckListener listener : new ArrayList<VersionCheckListener>(mListeners)) {
            listener.onNewVersion(manual, info);
        }
    }

    void notifyVersionStatus(boolean manual, int status) {
        for (VersionCheckListener listener : new ArrayList<VersionCheckListener>(mListeners)) {
            listener.onVersionStatus(manual, status);
        }
    }
}
