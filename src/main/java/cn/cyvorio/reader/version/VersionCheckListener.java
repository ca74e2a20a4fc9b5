package cn.cyvorio.reader.version;

import cn.cyvorio.reader.base.model.UpgradeInfo;

/**
 * Results of a version check, called on the checking thread.
 */
public interface VersionCheckListener {
    /**
     * A newer version is available.
     */
    void onNewVersion(boolean manual, UpgradeInfo info);

    /**
     * No newer version: status 0 = up to date, -1 = the check failed.
     */
    void onVersionStatus(boolean manual, int status);
}
