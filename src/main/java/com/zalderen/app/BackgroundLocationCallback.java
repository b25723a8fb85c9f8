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
    public void onGranted(List<String> list, boolean b) {
        if (b) {
            Log.e("apps", "onGranted: 获取权限成功！");
            activity.startLocationUpdates();
        }
    }

    @Override
    public void onDenied(List<String> list, boolean b) {
        PermissionCallback.super.onDenied(list, b);
        // Permanent denial opens the settings page; otherwise a dialog offers the way there.
        if (b) {
            Log.e("apps", "onDenied：被永久拒绝授权，请手动授予权限 ");
            PermissionHelper.openPermissionSettings(activity, list);
        } else {
            Log.e("apps", "onDenied: 权限获取失败");
            activity.showPermissionSettingsDialog();
        }
    }
}
