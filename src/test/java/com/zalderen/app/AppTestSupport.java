package com.zalderen.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import app.devices.DeviceStore;
import app.helper.PrefsHelper;
import ble.BleClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import scale.device.DeviceDatabase;

/**
 * Shared set-up for the app's Robolectric tests: resets the app's singletons, starts the main
 * activity as a user would, and hands scan results to the running BLE scan.
 */
public final class AppTestSupport {

    /**
     * MainActivityTest.answer sends one result per entry here, so its result array must stay this
     * long. The order need not match the order the app requests in.
     */
    public static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE};

    private AppTestSupport() {
    }

    /** Static singletons outlive a Robolectric test; each test starts from a clean app. */
    public static void reset() throws Exception {
        BleClient.stopScan(null);
        // getDeclaredField throws NoSuchFieldException if DeviceStore's field is renamed, which
        // then fails every test that starts the app.
        Field store = DeviceStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        // Updates are started again after the list is emptied; the scan test relies on countdowns
        // running after resume.
        DeviceDatabase.getInstance().cancelTimer();
        DeviceDatabase.getInstance().setDevices(new ArrayList());
        DeviceDatabase.getInstance().startUpdates();
        ShadowBluetoothDevice.reset();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Resets the app, then starts the main activity with the privacy policy agreed, the Bluetooth
     * permissions granted and the adapter on, as given, and lets the splash run out.
     */
    public static ActivityController<ZalderenMainActivity> start(boolean agreed, boolean granted,
                                                                 boolean bluetoothOn) throws Exception {
        reset();
        // This key must match the one the app reads; the tests read it back under the same name.
        PrefsHelper.putPrefBoolean(app(), "AGREE_PRIVACY_POLICY", agreed);
        if (granted) {
            shadowOf(app()).grantPermissions(BLUETOOTH);
        }
        // Set before setup() so that the activity sees this adapter state from its first lifecycle
        // call.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        ActivityController<ZalderenMainActivity> controller =
                Robolectric.buildActivity(ZalderenMainActivity.class).setup();
        idle(3000);
        return controller;
    }

    /**
     * This advances the Robolectric clock of the main looper and runs what falls due; no real time
     * passes.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * An advertisement DeviceInfo.parse accepts: a flags structure, then manufacturer data with
     * header 0x0100, the product code, status A and B, and the six-byte address.
     */
    public static byte[] record(int productCode, int statusA, int statusB, int... mac) {
        // Bytes 0-2 are the flags structure (length 2, type 1, value 6). Length 13 covers type
        // 0xFF plus 12 data bytes: 1, 0, the code high byte first, statusA, statusB and the six
        // MAC bytes. For example, 772 gives 3, 4.
        byte[] r = {2, 1, 6, 13, (byte) 0xFF, 1, 0, (byte) (productCode >> 8), (byte) productCode,
                (byte) statusA, (byte) statusB, 0, 0, 0, 0, 0, 0};
        // mac needs at least six values, or this throws ArrayIndexOutOfBoundsException. Extra
        // values are ignored, and each value keeps only its low byte.
        for (int i = 0; i < 6; i++) {
            r[11 + i] = (byte) mac[i];
        }
        return r;
    }

    /** Hands one scan result to every callback the LE scanner was started with. */
    public static void scanResult(BluetoothDevice device, byte[] record) {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0L);
        // With no scan running this list is empty, and the result is dropped without any error.
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
