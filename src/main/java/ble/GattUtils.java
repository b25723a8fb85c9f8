package ble;

import android.bluetooth.BluetoothGatt;

public abstract class GattUtils {

    /**
     * Clears the GATT cache through BluetoothGatt's hidden refresh(), so services are read anew.
     */
    public static void clearCache(BluetoothGatt gatt) {
        if (gatt == null) return;
        try {
            // Any failure, a missing method included, is logged and ignored. The cache then stays
            // as it was.
            BluetoothGatt.class.getMethod("refresh").invoke(gatt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
