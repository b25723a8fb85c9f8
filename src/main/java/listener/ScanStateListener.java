package listener;

/**
 * Told by the activity when the Bluetooth adapter turns on or off.
 */
public interface ScanStateListener {
    /**
     * true when the adapter turned on, false when it turned off.
     */
    void onBluetoothStateChanged(boolean enable);
}
