package app.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

public abstract class DeviceHelper {

    private static Context context;
    private static String packageName;

    public static void init(Context ctx, String name) {
        context = ctx;
        packageName = name;
    }

    /**
     * Removes the Android bond to the device with this address, when Bluetooth is on and the
     * device is bonded.
     */
    public static void removeDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter or Bluetooth off, nothing is removed and nothing is reported.
        if (adapter == null || !adapter.isEnabled()) return;
        // A permission or reflective failure ends the loop, so later bonded devices are not
        // checked.
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // The match is exact and case-sensitive, so the address must be given in the
                // adapter's upper-case form.
                if (device.getAddress().equals(address)) {
                    // removeBond() is hidden, so it is called by reflection.
                    BluetoothDevice.class.getMethod("removeBond").invoke(device);
                }
            }
        } catch (SecurityException | ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
