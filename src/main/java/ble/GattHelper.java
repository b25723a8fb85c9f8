package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import ble.uuid.BleUuids;
import protocol.BleCommand;

/**
 * Writes command frames to the device's write characteristic.
 */
public class GattHelper {

    private final BluetoothGatt gatt;

    public GattHelper(BluetoothGatt gatt, Context context) {
        this.gatt = gatt;
    }

    /**
     * @return false when the service or characteristic is missing or the write was not started
     */
    public boolean write(BleCommand cmd) {
        // Looked up on each write, so writes before service discovery finds the service return
        // false.
        BluetoothGattService service = gatt.getService(BleUuids.SERVICE_UUID);
        if (service == null) return false;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.WRITE_UUID);
        if (characteristic == null) return false;
        try {
            // setValue + writeCharacteristic(ch) works on every API level the app runs on.
            characteristic.setValue(cmd.getBytes());
            // True only means the write was started. A BluetoothGatt runs one write at a time, so
            // a second write before the first completes can return false.
            return gatt.writeCharacteristic(characteristic);
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
