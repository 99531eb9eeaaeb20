/*
 * Stand-in for Play Core's in-app update (not served), playing the Play Store:
 * the store holds the installed version (no update) unless a test's own call to
 * setStoreVersion gives it a newer one and the install status of its download.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    private static int sStoreVersionCode = 0;
    private static int sInstallStatus = InstallStatus.UNKNOWN;

    private final Context mContext;

    AppUpdateManager(Context context) {
        mContext = context;
    }

    public static void setStoreVersion(int versionCode, int installStatus) {
        sStoreVersionCode = versionCode;
        sInstallStatus = installStatus;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        try {
            int installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            int availability = sStoreVersionCode > installed
                    ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
            return new Task<>(new AppUpdateInfo(Math.max(installed, sStoreVersionCode), availability, sInstallStatus), null);
        } catch (PackageManager.NameNotFoundException e) {
            return new Task<>(null, e);
        }
    }

    // Opens the store's update screen for result; answers whether it did.
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        if (!info.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivityForResult(intent.setPackage("com.android.vending"), requestCode);
        return true;
    }
}
