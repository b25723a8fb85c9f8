/*
 * Initializes shared helpers once at process start: disables ColorUtils debug logging, passes this
 * application to the BLE client, and gives DeviceHelper the application context and package name.
 */
package com.zalderen.app;

import android.app.Application;

import ble.BleClient;

import app.helper.ColorUtils;
import app.helper.DeviceHelper;

public class ZalderenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        ColorUtils.setDebugEnabled(false);

        // Initialize the BLE client
        BleClient.init(this);

        // Initialize the DeviceHelper utility class
        DeviceHelper.init(getApplicationContext(), getApplicationInfo().packageName);
    }
}
