/*
 * Handles the result of the background location request: a full grant hands control back to the
 * activity's GPS check and scan, while a denial leads the user toward the settings page.
 */
package com.zalderen.app;

import android.util.Log;

import java.util.List;

import permission.PermissionCallback;
import permission.PermissionHelper;

class BackgroundLocationCallback implements PermissionCallback {

    final ZalderenMainActivity activity;

    BackgroundLocationCallback(ZalderenMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Handle grant outcome for ACCESS_BACKGROUND_LOCATION.
     */
    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        // A partial grant does nothing, so location updates start only once every requested
        // permission is granted.
        if (allGranted) {
            Log.e("apps", "onGranted: 获取权限成功！");
            activity.startLocationUpdates();
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean neverAskAgain) {
        PermissionCallback.super.onDenied(permissions, neverAskAgain);
        // A permanent denial means the system will not prompt again, so only the settings page can
        // grant it.
        if (neverAskAgain) {
            Log.e("apps", "onDenied：被永久拒绝授权，请手动授予权限 ");
            PermissionHelper.openPermissionSettings(activity, permissions);
        } else {
            Log.e("apps", "onDenied: 权限获取失败");
            activity.showPermissionSettingsDialog();
        }
    }
}
