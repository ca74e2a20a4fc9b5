/*
 * Each checkVersion call runs the request on its own new thread. When the result is available with
 * a positive upgradeType, the info is kept and reported as a new version. Otherwise the info is
 * cleared and a status is reported. Registered listeners are told first, then the optional
 * per-call listener, all on that thread.
 */
package cn.cyvorio.reader.version;

import cn.cyvorio.reader.base.model.UpgradeInfo;
import cn.cyvorio.reader.base.utils.ApiRequestBuilder;

import com.solsabex.framework.network.HttpTask;

/**
 * Checks for a newer version with check-update on a new thread.
 */
public class VersionCheckerImpl implements VersionChecker {
    private VersionCheckNotifier mListeners = new VersionCheckNotifier();
    /**
     * Holds whatever the most recently finished check wrote.
     */
    private UpgradeInfo mVersionInfo;

    @Override
    public void checkVersion(final boolean manual, final VersionCheckListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                UpgradeInfo info = new HttpTask<UpgradeInfo>().request(ApiRequestBuilder.getCheckUpdateUrl(),
                        new UpgradeInfo());
                // Example: available with upgradeType 0 reports status 0, and an unavailable
                // result reports -1 whatever its type.
                if (info.isAvailable() && info.upgradeType > 0) {
                    // Stored before notifying, so a listener calling getVersionInfo sees this
                    // result.
                    mVersionInfo = info;
                    mListeners.notifyNewVersion(manual, info);
                    if (listener != null) {
                        listener.onNewVersion(manual, info);
                    }
                } else {
                    // Cleared on every non-upgrade result, including a failed request.
                    mVersionInfo = null;
                    int status = info.isAvailable() ? 0 : -1;
                    mListeners.notifyVersionStatus(manual, status);
                    if (listener != null) {
                        listener.onVersionStatus(manual, status);
                    }
                }
            }
        }.start();
    }

    @Override
    public VersionCheckNotifier getListeners() {
        return mListeners;
    }

    @Override
    public UpgradeInfo getVersionInfo() {
        return mVersionInfo;
    }
}
