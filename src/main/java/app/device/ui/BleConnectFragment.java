/*
 * Runs a BLE GATT link to the fragment's device for subclasses that control it. onStart queues
 * MSG_CONNECT, or MSG_RESTART after a pause. connect opens the GATT with a GattCallback, whose
 * results move to the UI thread, checks for the service and its write and notify characteristics,
 * and calls the subclass hooks onConnected, onServicesReady and onDataReceived. A 20-second
 * countdown and an optional watchdog turn stalls into MSG_ERROR or MSG_CONNECTION_LOST; those
 * close the link and show a dialog that leads back to the device list. Setting the stopped flag
 * makes late callbacks and timer ticks no-ops.
 */
package app.device.ui;

import com.zalderen.app.R;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import app.dialog.SingleButtonDialog;
import app.helper.ColorUtils;
import app.helper.CountdownPopup;
import app.helper.PlatformCheck;
import ble.GattHelper;
import ble.GattUtils;
import ble.uuid.BleUuids;
import protocol.BleCommand;
import scale.device.DeviceDatabase;
import scale.device.DeviceInfo;

public abstract class BleConnectFragment extends BaseFragment {

    /**
     * Set in connect when connectGatt returns a link and cleared by closeGatt; writeData returns
     * false while it is null.
     */
    protected GattHelper gattHelper;

    protected BluetoothGatt bluetoothGatt;

    /**
     * Holds the notify characteristic once service discovery succeeds, for subclasses to use.
     */
    protected BluetoothGattCharacteristic characteristic;

    /**
     * Holds a BluetoothProfile state constant, where 0 is STATE_DISCONNECTED. closeGatt and both
     * failure branches of the callback set it back to disconnected.
     */
    protected int connectionState = 0;

    /**
     * True from connect until the link comes up, discovery fails or closeGatt runs. While it is
     * true, onBackPressed refuses to leave and shows the countdown popup instead.
     */
    protected boolean connecting = false;

    /**
     * Set by onPause, onDestroy and disconnectDevice, and cleared in onStart. While it is true,
     * GATT callbacks, countdown ticks and the error and loss messages are ignored.
     */
    protected boolean stopped = false;

    private int retryCount = 0;

    protected Timer watchdogTimer;

    protected ImageView statusIcon;

    private Timer countdownTimer;

    /**
     * Seconds left in the connect countdown. countdownTimer lowers it once a second, and the
     * connecting popup displays the current value.
     */
    private int countdown;

    /**
     * True once the service and both characteristics were found. scheduleError stays quiet only
     * when this and STATE_CONNECTED both hold.
     */
    private boolean serviceReady = false;

    private final int MSG_ERROR = 1121213;

    private final int MSG_CONNECTION_LOST = 12121214;

    private final int MSG_CONNECT = 1121215;

    private final int MSG_SHOW_DIALOG = 1121216;

    private final int MSG_HIDE_DIALOG = 1121217;

    private final int MSG_RESTART = 1121218;

    private final int MSG_RECONNECT = 1121219;

    /**
     * Set on the first pause and never cleared, so every later onStart uses MSG_RESTART instead of
     * the delayed direct connect.
     */
    private boolean paused = false;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Timers, lifecycle methods and GATT callbacks send messages here instead of
     * touching the views directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR:
                    if (BleConnectFragment.this.stopped) {
                        return;
                    }
                    BleConnectFragment.this.closeGatt();
                    BleConnectFragment.this.showErrorDialog(R.string.connect_failed);
                    break;
                case MSG_CONNECTION_LOST:
                    if (BleConnectFragment.this.stopped) {
                        return;
                    }
                    BleConnectFragment.this.stopCountdown();
                    BleConnectFragment.this.stopWatchdog();
                    GattUtils.clearCache(BleConnectFragment.this.bluetoothGatt);
                    BleConnectFragment.this.closeGatt();
                    statusIcon.setBackgroundResource(R.drawable.ic_bluetooth_off);
                    BleConnectFragment.this.showErrorDialog(R.string.connection_lost);
                    break;
                case MSG_CONNECT:
                    // Any pending deviceReadyChecker poll is dropped, so a restart wait cannot
                    // fire a second connect after this one.
                    messageHandler.removeCallbacks(deviceReadyChecker);
                    lastConnectTime = System.currentTimeMillis();
                    connect();
                    break;
                case MSG_SHOW_DIALOG:
                    CountdownPopup.getInstance().show(BleConnectFragment.this.getActivity(), BleConnectFragment.this.dialogAnchor, BleConnectFragment.this.getString(R.string.connecting_wait), BleConnectFragment.this.countdown);
                    break;
                case MSG_HIDE_DIALOG:
                    CountdownPopup.getInstance().dismiss();
                    break;
                case MSG_RESTART:
                    // After a pause, connecting waits for deviceReadyChecker to see a positive
                    // countdown for this serial, while the 20-second countdown already runs.
                    post(deviceReadyChecker);
                    BleConnectFragment.this.startCountdown();
                    break;
                case MSG_RECONNECT:
                    BleConnectFragment.this.connectOnUiThread();
                    break;
            }
        }
    };

    /**
     * Called when the countdown expires. It reports an error unless the link is both connected and
     * service-ready.
     */
    private void scheduleError() {
        if (!(this.connectionState == BluetoothProfile.STATE_CONNECTED && this.serviceReady)) {
            messageHandler.sendEmptyMessage(MSG_ERROR);
        }
    }

    /**
     * Sets stopped first so the callbacks produced by the disconnect are ignored, then clears the
     * stored status for this serial. The GATT object is only disconnected here; closeGatt closes
     * it.
     */
    private void disconnectDevice() {
        this.stopped = true;
        if (this.bluetoothGatt != null && this.connectionState != BluetoothProfile.STATE_DISCONNECTED) {
            DeviceDatabase.getInstance().clearStatus(this.device.getSerial());
            try {
                this.bluetoothGatt.disconnect();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        messageHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
    }

    // Tries to connect once more before reporting the connection as lost.
    private void retryConnect() {
        // retryCount is post-incremented, so exactly one retry runs; from the second failure on,
        // the loss is reported. onPause and onDestroy reset the count.
        if (retryCount++ < 1) {
            this.connect();
        } else {
            GattUtils.clearCache(BleConnectFragment.this.bluetoothGatt);
            this.closeGatt();
            Message message = new Message();
            message.what = MSG_CONNECTION_LOST;
            message.obj = this.device.getSerial();
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Reached from the error dialog's button. It broadcasts a request to start scanning again,
     * then replaces the panel with the device list.
     */
    private void returnToDeviceList() {
        Context context = this.getContext();
        if (context != null) {
            context.sendBroadcast(new Intent("start.scan.device.broadcast"));
        }
        // errorDialog must already exist; this is only reached from its confirm listener.
        this.errorDialog.dismiss();
        this.navigator.navigate("tag.tab.device.list.view", 0, false);
    }

    /**
     * A delayed MSG_RECONNECT lands here and runs retryConnect on the UI thread. If the fragment
     * has no activity, the resulting exception is logged and the retry is skipped.
     */
    private void connectOnUiThread() {
        try {
            this.getActivity().runOnUiThread(() -> retryConnect());
        } catch (Exception e) {
            ColorUtils.logDebug(e.getMessage());
        }
    }

    // Gives the connection attempt 20 seconds before reporting an error.
    private void startCountdown() {
        if (stopped) return;
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        countdown = 20;
        this.countdownTimer = new Timer();
        this.countdownTimer.schedule(new TimerTask() {
            public void run() {
                if (!BleConnectFragment.this.stopped) {
                    // The decrement comes after the test, so the ticks check 20 down to 0. The
                    // timeout therefore fires on the 21st tick, about 21 seconds after start, and
                    // then the timer is cancelled.
                    if (BleConnectFragment.this.countdown-- <= 0) {
                        BleConnectFragment.this.scheduleError();
                        BleConnectFragment.this.stopCountdown();
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * Receives GATT events on the thread Android delivers them on. Connection and discovery
     * results are moved to the UI thread, while notifications go straight to onDataReceived.
     */
    private class GattCallback extends BluetoothGattCallback {

        private void handleConnectionChange(BluetoothGatt gatt, int status, int newState) {
            // Status 0 is success; 8 is treated as a hard link loss reported at once, and any
            // other status, or a disconnect with status 0, closes and reconnects after 2 seconds.
            if (status == 0 && newState != BluetoothProfile.STATE_DISCONNECTED) {
                // Nothing in this class requests service discovery, so handleServicesDiscovered
                // only runs if a subclass starts discovery, for example from onConnected.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BleConnectFragment.this.connecting = false;
                    // The countdown starts again, so a link whose services never become ready
                    // still ends in an error.
                    BleConnectFragment.this.startCountdown();
                    BleConnectFragment.this.connectionState = BluetoothProfile.STATE_CONNECTED;
                    BleConnectFragment.this.messageHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
                    BleConnectFragment.this.onConnected();
                }

            } else if (status == 8) {
                try {
                    gatt.close();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                BleConnectFragment.this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
                // Stores 6 as this serial's countdown in DeviceDatabase, which is the value
                // deviceReadyChecker requires to be above zero before it reconnects.
                DeviceDatabase.getInstance().setCountdownBySerial(BleConnectFragment.this.device.getSerial(), 6);
                BleConnectFragment.this.stopCountdown();
                BleConnectFragment.this.stopWatchdog();
                GattUtils.clearCache(BleConnectFragment.this.bluetoothGatt);
                BleConnectFragment.this.closeGatt();
                BleConnectFragment.this.messageHandler.sendEmptyMessage(MSG_CONNECTION_LOST);

            } else {
                try {
                    gatt.close();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                BleConnectFragment.this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
                DeviceDatabase.getInstance().setCountdownBySerial(BleConnectFragment.this.device.getSerial(), 6);
                BleConnectFragment.this.stopCountdown();
                BleConnectFragment.this.stopWatchdog();
                GattUtils.clearCache(BleConnectFragment.this.bluetoothGatt);
                BleConnectFragment.this.closeGatt();
                // The reconnect goes through MSG_RECONNECT to retryConnect, so a repeated failure
                // reports the loss instead of retrying without end.
                BleConnectFragment.this.messageHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 2000);
            }
        }

        /**
         * Requires SERVICE_UUID to carry WRITE_UUID and NOTIFY_UUID. A missing service only
         * disconnects, and handleConnectionChange then closes the link and schedules the 2-second
         * reconnect. Missing characteristics close the link and call retryConnect directly.
         */
        private void handleServicesDiscovered(int status, BluetoothGatt gatt) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService service = gatt.getService(BleUuids.SERVICE_UUID);
                    if (service == null) {
                        gatt.disconnect();
                        return;
                    }

                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleUuids.WRITE_UUID);
                    if (characteristic == null) {
                        gatt.disconnect();
                        gatt.close();
                        retryConnect();
                        return;
                    }
                    // Both characteristics must exist, but only the notify one is kept, for
                    // enabling notifications.
                    characteristic = service.getCharacteristic(BleUuids.NOTIFY_UUID);
                    if (characteristic == null) {
                        gatt.disconnect();
                        gatt.close();
                        retryConnect();
                        return;
                    }
                    // Success stops the countdown so no timeout follows, and serviceReady would
                    // also keep scheduleError quiet.
                    BleConnectFragment.this.serviceReady = true;
                    BleConnectFragment.this.stopCountdown();
                    BleConnectFragment.this.characteristic = characteristic;
                    BleConnectFragment.this.onServicesReady();

                } else {
                    // Discovery failed: the link is disconnected and connecting is cleared, so
                    // back navigation is allowed again.
                    gatt.disconnect();
                    BleConnectFragment.this.connecting = false;
                }

            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Runs on the GATT callback thread, not the UI thread, so an onDataReceived
            // implementation has to post its own view updates.
            byte[] value = characteristic.getValue();
            BleConnectFragment.this.onDataReceived(value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if(!BleConnectFragment.this.stopped) {
                BleConnectFragment.this.getActivity().runOnUiThread(() -> handleConnectionChange(gatt, status, newState));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if(!BleConnectFragment.this.stopped) {
                BleConnectFragment.this.getActivity().runOnUiThread(() -> handleServicesDiscovered(status, gatt));
            }
        }
    }

    protected SingleButtonDialog errorDialog;

    protected View dialogAnchor;

    /**
     * Cancels and forgets the timer so the next startCountdown creates a fresh one; a second call
     * does nothing.
     */
    public void stopCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
    }

    protected void stopWatchdog() {
        if (this.watchdogTimer != null) {
            this.watchdogTimer.cancel();
            this.watchdogTimer = null;
            // pollCount resets only when a running watchdog is stopped.
            pollCount = 0;
        }
    }

    /**
     * Closes the current link and resets the flags to a disconnected, not-ready state. gattHelper
     * is dropped, so writeData returns false until the next connect.
     */
    protected void closeGatt() {
        if (this.bluetoothGatt != null) {
            try {
                this.bluetoothGatt.close();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        gattHelper = null;
        this.serviceReady = false;
        this.connecting = false;
        this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Keeps two connect calls from interleaving their close and reopen of bluetoothGatt.
     */
    private final Object connectLock = new Object();

    /**
     * Does nothing when there is no device or the device has no BluetoothDevice; onResume fills
     * that from the serial. Any previous link is disconnected and closed, the countdown is
     * restarted, and connectGatt is called without autoConnect, forcing LE transport where
     * PlatformCheck allows. A null link is reported at once as lost.
     */
    protected void connect() {
        synchronized (connectLock) {
            if (this.device != null && this.device.getDevice() != null) {
                BluetoothDevice bluetoothDevice = this.device.getDevice();
                try {
                    if (this.bluetoothGatt != null) {
                        bluetoothGatt.disconnect();
                        bluetoothGatt.close();
                    }
                    this.connecting = true;
                    GattCallback callback = new GattCallback();
                    this.startCountdown();
                    if (PlatformCheck.isMarshmallowOrLater()) {
                        this.bluetoothGatt = bluetoothDevice.connectGatt(this.getContext(), false, callback, BluetoothDevice.TRANSPORT_LE);
                    } else {
                        this.bluetoothGatt = bluetoothDevice.connectGatt(this.getContext(), false, callback);
                    }

                    if (this.bluetoothGatt != null) {
                        gattHelper = new GattHelper(this.bluetoothGatt, BleConnectFragment.this.getContext());
                    } else {
                        Message message = new Message();
                        message.what = MSG_CONNECTION_LOST;
                        message.obj = this.device.getSerial();
                        messageHandler.sendMessage(message);
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns false when there is no helper, that is before connect or after closeGatt; otherwise
     * it returns the helper's own result.
     */
    protected boolean writeData(BleCommand data) {
        if (gattHelper != null) {
            return gattHelper.write(data);
        }
        return false;
    }

    /**
     * Subclass hooks. onConnected runs on the UI thread when the link comes up with status 0,
     * onServicesReady runs after the notify characteristic is stored, and onDataReceived gets each
     * notification value.
     */
    abstract void onDataReceived(byte[] data);

    abstract void onConnected();

    abstract void onServicesReady();

    /**
     * While connecting, it shows the countdown popup and returns false. Otherwise it disconnects
     * on the UI thread and returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (!connecting) {
            this.getActivity().runOnUiThread(() -> disconnectDevice());
        } else {
            messageHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
        }
        return !connecting;
    }

    /**
     * Replaces any showing dialog with a new one whose button returns to the device list.
     * Exceptions, such as those raised when the fragment has no context, are only logged.
     */
    protected void showErrorDialog(int msgRes) {
        try {
            if (this.errorDialog != null && this.errorDialog.isShowing()) {
                this.errorDialog.dismiss();
            }
            this.errorDialog = new SingleButtonDialog(this.getContext(), this.getString(msgRes), this.getString(R.string.btn_back_to_list));
            this.errorDialog.setCallback(() -> returnToDeviceList());
            this.errorDialog.show();

        } catch (Exception e) {
            ColorUtils.logDebug(e.getMessage());
        }
    }

    /**
     * Counted up by the watchdog once a second. It is protected so a subclass can reset it;
     * without resets the watchdog reports a loss.
     */
    protected int pollCount = 0;

    // Reports a lost connection once pollCount has gone past 2 without being reset.
    protected void startWatchdog() {
        if (this.watchdogTimer != null) {
            this.watchdogTimer.cancel();
        }

        this.watchdogTimer = new Timer();
        this.watchdogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The increment comes after the test, so with no reset the checks see 0, 1, 2 and
                // 3. The loss fires on the fourth tick, 5 seconds after start, and counting then
                // restarts from 0.
                if (BleConnectFragment.this.pollCount++ > 2) {
                    messageHandler.sendEmptyMessage(MSG_CONNECTION_LOST);
                    BleConnectFragment.this.pollCount = 0;
                    DeviceDatabase.getInstance().setCountdownBySerial(BleConnectFragment.this.device.getSerial(), 6);
                }
            }
        }, 2000, 1000);
    }

    protected long lastConnectTime;

    /**
     * The serial is passed to getRemoteDevice, which takes a hardware address. The MSG_CONNECT
     * queued by onStart is handled later on the handler, so connect sees the device filled in
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.device != null && this.device.getDevice() == null) {
            BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.device.getSerial());
            if (bluetoothDevice != null) {
                this.device.setDevice(bluetoothDevice);
            }
        }
    }

    /**
     * Polls every 100 ms until DeviceDatabase holds a positive countdown for this serial, then
     * sends MSG_CONNECT, whose handling removes any poll still pending.
     */
    private Runnable deviceReadyChecker = new Runnable() {
        @Override
        public void run() {
            int count = DeviceDatabase.getInstance().findBySerial(device.getSerial()).getCountdown();
            if (count > 0) {
                Message message = new Message();
                message.what = MSG_CONNECT;
                messageHandler.sendMessage(message);
            } else {
                messageHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Reloads the device from the arguments on each start and clears stopped. The first start
     * connects after 800 ms; later starts take the restart path.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            device = (DeviceInfo) getArguments().getSerializable("device");
        } else {
            device = DeviceDatabase.getInstance().findBySerial(device.getSerial());
        }
        stopped = false;
        if (paused) {
            messageHandler.sendEmptyMessage(MSG_RESTART);
        } else {
            Message message = new Message();
            message.what = MSG_CONNECT;
            messageHandler.sendMessageDelayed(message, 800);
        }
    }

    /**
     * Tears down the link, both timers, the popup and every pending connect trigger, and sets
     * paused so the next onStart takes the restart path.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        retryCount = 0;
        stopped = true;
        this.closeGatt();
        this.stopCountdown();
        this.stopWatchdog();
        messageHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
        messageHandler.removeCallbacks(deviceReadyChecker);
        // A queued first connect or delayed reconnect is dropped; onStart connects again.
        messageHandler.removeMessages(MSG_CONNECT);
        messageHandler.removeMessages(MSG_RECONNECT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Repeats the onPause teardown of the link and countdown, but leaves the watchdog and queued
     * messages alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        retryCount = 0;
        stopped = true;
        this.closeGatt();
        this.stopCountdown();
    }
}
