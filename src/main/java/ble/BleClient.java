package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

/**
 * Runs one BLE scan at a time and hands each result to the app's {@link ScanCallback}.
 */
public abstract class BleClient {

    private static Context context;

    /** The scanner's callback while a scan runs; null otherwise. */
    private static android.bluetooth.le.ScanCallback leCallback;

    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * Does nothing while a scan already runs or when Bluetooth is off (no LE scanner).
     */
    public static void startScan(final ScanCallback callback) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // leCallback doubles as the running flag. A second startScan is dropped, not queued, even
        // when it brings a different callback.
        if (leCallback != null || scanner == null) return;
        android.bluetooth.le.ScanCallback scanCallback = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                // Every result is passed on, repeats of the same device included. Filtering is up
                // to the callback.
                callback.onDeviceFound(result.getDevice(), result.getRssi(),
                        record == null ? null : record.getBytes());
            }
        };
        try {
            // Set before starting. The catch resets it, so a failed start leaves isScanning false
            // and a later startScan can try again.
            leCallback = scanCallback;
            scanner.startScan(scanCallback);
        } catch (SecurityException e) {
            leCallback = null;
            e.printStackTrace();
        }
    }

    /**
     * Stops the running scan; the scan counts as stopped even when Bluetooth is already off.
     */
    public static void stopScan(ScanCallback callback) {
        if (leCallback == null) return;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        try {
            if (scanner != null) {
                scanner.stopScan(leCallback);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Cleared even when stopping threw or the scanner was gone, so the next startScan is not
        // blocked.
        leCallback = null;
    }

    public static boolean isScanning() {
        return leCallback != null;
    }
}
