package cn.cyvorio.reader.version;

import cn.cyvorio.reader.base.model.UpgradeInfo;

/**
 * The version checker ("upgrade_srv").
 */
public interface VersionChecker {
    /**
     * Asks the server for a newer version; the result goes to the registered listeners and to
     * the given one, which may be null.
     */
    void checkVersion(boolean manual, VersionCheckListener listener);

    /**
     * The listener registry shared by every check; registrations here outlive single calls.
     */
    VersionCheckNotifier getListeners();

    /**
     * The newer version found by the last check, or null.
     */
    UpgradeInfo getVersionInfo();
}
