package ble;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the devices found by {@link BleClient#startScan(ScanCallback)}.
 */
public interface ScanCallback {

    /**
     * @param record the raw advertising record, or null when the result carried none
     */
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] record);
}
