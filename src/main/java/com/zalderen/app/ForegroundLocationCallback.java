package com.zalderen.app;

import android.os.Build;
import android.util.Log;

import java.util.List;

import permission.PermissionCallback;
import permission.PermissionHelper;

/**
 * Handles the result of the foreground location permission request.
 */
class ForegroundLocationCallback implements PermissionCallback {

    final ZalderenMainActivity activity;

    ForegroundLocationCallback(ZalderenMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted(List<String> permissions, boolean allGranted) {
        if (allGranted) {
            Log.e("apps", "onGranted: 获取权限成功！");
            // Android 10+ (API 29) goes on to request background location;
            // older devices start location updates immediately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.requestBackgroundPermission();
            } else {
                activity.startLocationUpdates();
            }
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean neverAskAgain) {
        PermissionCallback.super.onDenied(permissions, neverAskAgain);
        // neverAskAgain means denied permanently, so only the settings page can grant it.
        if (neverAskAgain) {
            Log.e("apps", "onDenied：被永久拒绝授权，请手动授予权限 ");
            PermissionHelper.openPermissionSettings(activity, permissions);
        } else {
            Log.e("apps", "onDenied: 权限获取失败");
            activity.showPermissionSettingsDialog();
        }
    }
}
