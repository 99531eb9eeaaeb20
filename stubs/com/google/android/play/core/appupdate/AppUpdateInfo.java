/* Stand-in for Play Core's in-app update (not served): what the store answers about this app. */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int mAvailableVersionCode;
    private final int mUpdateAvailability;
    private final int mInstallStatus;

    AppUpdateInfo(int availableVersionCode, int updateAvailability, int installStatus) {
        mAvailableVersionCode = availableVersionCode;
        mUpdateAvailability = updateAvailability;
        mInstallStatus = installStatus;
    }

    public int availableVersionCode() {
        return mAvailableVersionCode;
    }

    public int updateAvailability() {
        return mUpdateAvailability;
    }

    public int installStatus() {
        return mInstallStatus;
    }

    /**
     * Ignores appUpdateType, unlike Play Core, which answers separately for each update type.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return mUpdateAvailability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
