/*
 * Runs the control screen for one connected BLE device. Button presses are written to the device
 * as command packets through writeData, and packets coming back are checked for length and
 * checksum, then applied to the buttons and the digits display. The connection callbacks run in a
 * fixed order: onConnected starts service discovery, onServicesReady enables the power button, and
 * notification setup then writes the first command, whose status reply sets the screen and starts
 * the watchdog. onClick and handlePacket share the level, intensity, power and long-life fields
 * and both run on the UI thread. A 3 s Timer closes the level-button window and redraws the
 * intensity through uiHandler, and a second panel renames the device through DeviceStore.
 */
package app.device.ui;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderen.app.R;
import com.zalderen.app.view.LcdDigitsView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.devices.DeviceStore;
import app.dialog.ConfirmDialog;
import app.helper.DeviceHelper;
import app.helper.MainThread;
import ble.uuid.BleUuids;
import protocol.AckPacket;
import protocol.ByteCommand;
import protocol.ConfirmPacket;
import protocol.LevelCommand;
import protocol.NotifyMessage;
import protocol.SyncCommand;
import scale.device.DeviceDatabase;

/**
 * device, bluetoothGatt, characteristic, stopped, statusIcon, dialogAnchor, pollCount,
 * sendPairCommand and navigator are not declared here and come from the BleConnectFragment
 * hierarchy, as do writeData, closeGatt and the watchdog calls.
 */
public class ControlFragment extends BleConnectFragment implements View.OnClickListener {

    //panels/header views
    private TextView titleLabel;
    /**
     * mainPanel holds the controls and settingsPanel the rename form; ib_mode and ib_back swap
     * which one is visible.
     */
    private RelativeLayout mainPanel, settingsPanel;
    private ImageView signalIcon, deviceIcon;
    private TextView nameLabel, hintLabel, addressLabel;
    private ProgressBar progressBar;
    private EditText nameInput;
    private TextView nameSummaryLabel, messageLabel;
    private Button helpButton, scanButton, saveButton;

    //buttons/display
    private ImageButton levelButton, featureButton, powerButton,
            upButton, downButton, modeButton, backButton;
    private LcdDigitsView digitsView;

    //device / countdown
    private int hours, minutes, seconds;
    private DeviceStore deviceStore;
    /**
     * A new Timer is made on each scheduleReset because a cancelled Timer cannot schedule again,
     * so only the latest 3 s window runs.
     */
    private Timer timer;

    //ui state flags
    private boolean powerOn = false, levelOn = false, featureOn = false;
    /**
     * advanceLevel moves level through 0..7, and device packets also set it. The up/down buttons
     * and opcode 0x8307 keep intensity in 1..3, but status packets assign it as sent.
     */
    private int level = 0, intensity = 3;
    // Volatile, as the 3 s timer thread clears them while the UI thread reads them.
    private volatile boolean pending = false, firstStatus = true;
    /**
     * awaitingReply lets a sync reply redraw the countdown, and listening lets it redraw the level
     * number.
     */
    private volatile boolean awaitingReply = false, listening = false;

    /**
     * These are distinct what codes for uiHandler, and their values only need to differ from each
     * other.
     */
    private final int MSG_REFRESH_NUMBER = 12121212;
    private final int MSG_SHOW_SAVED    = 122123;
    private final int MSG_HIDE_SAVED    = 122124;

    // broadcast to save device name
    private BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This matches the action string registered in onCreateView; any other action falls
            // through without effect.
            String action = intent.getAction();

            switch (action) {
                case "save.location.msg.action":
                    saveDeviceName();
                    break;
            }
        }
    };

    // when connected and services discovered
    private void onConnectedReady() {
        powerButton.setEnabled(true);
        // Notification setup is delayed 50 ms on the main looper, so it runs after this method
        // returns rather than inside the services-ready step.
        MainThread.getMainHandler().postDelayed(this::enableNotifications, 50);
        progressBar.setVisibility(View.GONE);
    }

    // cancel pending timer task
    private void cancelTimer() {
        // This guards calls made before any scheduleReset has created a timer.
        if (timer != null) {
            timer.cancel();
        }
        // Clearing the flags ends the level-button window at once, so with the level on, the next
        // level press sends a fresh sync request instead of advancing.
        pending = false;
        listening = false;
        awaitingReply = false;
    }

    // save new name to db and update ui
    private void saveDeviceName() {
        // The cursor is hidden whether or not anything is saved.
        Editable editable = nameInput.getText();
        nameInput.setCursorVisible(false);

        if (editable != null && device != null) {
            // The name is trimmed before the comparison, so " Kitchen " against the alias
            // "Kitchen" saves nothing and shows no message.
            String name = editable.toString().trim();
            if (!name.equals(device.getAlias())) {
                // The name is persisted by serial first and then copied into the in-memory device
                // and the label; the saved message appears only when the name changed.
                deviceStore.updateLocation(device.getSerial(), name);
                device.setAlias(name);
                addressLabel.setText(device.getAlias());
                uiHandler.sendEmptyMessage(MSG_SHOW_SAVED);
            }
        }
    }

    // enable/disable control buttons
    private void setControlsEnabled(boolean enabled) {
        // The power button is left out here because onConnectedReady enables it separately.
        levelButton.setEnabled(enabled);
        featureButton.setEnabled(enabled);
        upButton.setEnabled(enabled);
        downButton.setEnabled(enabled);
    }

    private void showIntensity() {
        // Number-only mode shows the 1..3 intensity rather than a time. Clearing pending here is
        // what ends a level window when uiHandler redraws.
        digitsView.setOnlyShowNumber(true);
        digitsView.setNumber(intensity);
        pending = false;
    }

    // refresh time display
    private void updateTime() {
        // The countdown is only drawn while powered, because turnOff hides the digits view.
        if (powerOn) {
            digitsView.setTime(hours, minutes, seconds);
        }
    }

    // after 3 s, clear the flags and go back to showing the intensity
    private void scheduleReset(final boolean resetPending) {

        // Cancelling first means rapid presses restart the 3 s window instead of stacking timers.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Even when resetPending is false, pending still ends, because MSG_REFRESH_NUMBER
                // runs showIntensity, which clears it.
                if (resetPending) {
                    pending = false;
                }

                awaitingReply = false;
                listening = false;

                // Views are touched only through uiHandler, never from the Timer thread.
                uiHandler.sendEmptyMessage(MSG_REFRESH_NUMBER);
            }
        }, 3000);
    }

    // cycle through levels on level button press
    private void advanceLevel() {

        // Both flags keep further presses in the advance branch of onClick and let sync replies
        // redraw the level until the 3 s reset.
        pending = true;
        listening = true;

        // Level 7 wraps back to 0 and turns the button off; for example, level 7 writes 0, while
        // level 3 writes 4.
        if (level == 7) {
            level = 0;

            boolean result = writeData(new LevelCommand(0x0305, (byte) level));

            // Local state and the display change only when writeData reports success.
            if (result) {
                levelOn = false;
                digitsView.setOnlyShowNumber(false);
                digitsView.setNumber(level);
                levelButton.setBackgroundResource(R.drawable.ic_levelhigh_off);
            } else {
                // If the write fails, level is restored to 7 so the next press tries the wrap
                // again.
                level = 7;
            }
        } else {
            level++;

            boolean result = writeData(new LevelCommand(0x0305, (byte) level));

            if (result) {
                levelOn = true;
                digitsView.setOnlyShowNumber(false);
                digitsView.setNumber(level);
                levelButton.setBackgroundResource(R.drawable.ic_levelhigh_on);
            } else {
                // If the write fails, the increment is undone so level still matches the device.
                level--;
            }
        }
    }

    private void turnOff() {
        // This resets local state and views only. onClick writes the power command itself, and
        // status packets call this method to mirror the device.
        setControlsEnabled(false);
        powerButton.setBackgroundResource(R.drawable.ic_on);
        levelButton.setBackgroundResource(R.drawable.ic_levelhigh_off);
        featureButton.setBackgroundResource(R.drawable.ic_longlife_off);
        levelOn = false;
        level = 0;
        powerOn = false;
        featureOn = false;
        digitsView.setVisibility(View.INVISIBLE);
    }

    private void turnOn() {
        // This sets local state and views only and shows the current intensity; it writes nothing
        // to the device.
        setControlsEnabled(true);
        powerButton.setBackgroundResource(R.drawable.ic_on_on);
        nameLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
        powerOn = true;
        digitsView.setVisibility(View.VISIBLE);
        digitsView.setOnlyShowNumber(true);
        digitsView.setNumber(intensity);
    }

    private void refreshLevelColor() {
        // The name turns grey only when power and level are both off. The primary color comes from
        // turnOn and from the long-life and level updates, so this method only ever sets the tip
        // color.
        if (!powerOn && !levelOn) {
            nameLabel.setTextColor(getResources().getColor(R.color.tipColor));

        }
    }

    private void bindViews(View container) {

        titleLabel = container.findViewById(R.id.tv_title);
        mainPanel = container.findViewById(R.id.rl_main);
        settingsPanel = container.findViewById(R.id.rl_settings);
        signalIcon = container.findViewById(R.id.iv_signal);
        nameLabel = container.findViewById(R.id.tv_name);
        hintLabel = container.findViewById(R.id.tv_hint);
        addressLabel = container.findViewById(R.id.tv_address);
        progressBar = container.findViewById(R.id.progressBar);
        backButton = container.findViewById(R.id.ib_back);
        nameInput = container.findViewById(R.id.et_name);
        saveButton = container.findViewById(R.id.btn_save);
        helpButton = container.findViewById(R.id.btn_help);
        scanButton = container.findViewById(R.id.btn_scan);
        nameSummaryLabel = container.findViewById(R.id.tv_input_name);
        deviceIcon = container.findViewById(R.id.iv_device);
        messageLabel = container.findViewById(R.id.tv_message);

        signalIcon.setImageResource(R.drawable.ic_data);
        deviceIcon.setImageResource(R.drawable.ic_data);

        // Without a device, the labels keep their layout text, and ib_back then also leaves the
        // rename panel showing.
        if (device != null) {
            nameLabel.setText(device.getModel());
            hintLabel.setText(getString(R.string.no_scan_device_hint));
            addressLabel.setText(device.getAlias());
            nameInput.setText(device.getAlias());
            nameSummaryLabel.setText(device.getModel());
        }

        levelButton = container.findViewById(R.id.ib_level);
        featureButton = container.findViewById(R.id.ib_feature);
        powerButton = container.findViewById(R.id.ib_power);
        upButton = container.findViewById(R.id.ib_up);
        downButton = container.findViewById(R.id.ib_down);
        modeButton = container.findViewById(R.id.ib_mode);
        digitsView = container.findViewById(R.id.number_view);
        // statusIcon is inherited; startServiceDiscovery later sets its connect image.
        statusIcon = container.findViewById(R.id.iv_status);

        levelButton.setOnClickListener(this);
        featureButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameInput.setOnClickListener(this);

        // disable power button + controls until connected
        powerButton.setEnabled(false);
        setControlsEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        dialogAnchor = inflater.inflate(R.layout.fragment_main, container, false);
        // The store must be set before saveDeviceName can run, whether from the save button or the
        // broadcast.
        deviceStore = DeviceStore.getInstance(getContext());
        // title
        initHeader(dialogAnchor, R.string.control_title, -1);
        bindViews(dialogAnchor);

        // This registration is paired with unregisterReceiver in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(saveReceiver, new IntentFilter("save.location.msg.action"), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(saveReceiver, new IntentFilter("save.location.msg.action"));
        }


        return dialogAnchor;
    }

    private void enableNotifications() {
        try {
            // The local notification flag is set first; the peripheral only sends notifications
            // once its client configuration descriptor is written below.
            bluetoothGatt.setCharacteristicNotification(this.characteristic, true);
            // The sleeps space out the GATT operations, which Android runs one at a time.
            Thread.sleep(50);

            List<BluetoothGattDescriptor> descriptors = this.characteristic.getDescriptors();

            if (descriptors != null && descriptors.size() > 0) {
                for (BluetoothGattDescriptor entry : descriptors) {
                    // Only the client configuration descriptor takes the enable-notification
                    // value, so no second write is started while it is still in progress.
                    if (!BleUuids.CLIENT_CONFIG_UUID.equals(entry.getUuid())) continue;
                    entry.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bluetoothGatt.writeDescriptor(entry);
                }
            }

            // This gives the descriptor write time to finish before the first command below.
            Thread.sleep(300);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing sendPairCommand means the confirm packet goes out only once. Later setups ask
        // for status with 0x0303, and handlePacket applies the reply.
        if (sendPairCommand) {
            writeData(new ConfirmPacket(0x0807));
            sendPairCommand = false;
        } else {
            writeData(new NotifyMessage(0x0303));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void handlePacket(byte[] data) {

        // validate packet length
        if (data[0] != data.length - 1) {
            return;
        }

        // calculate checksum (sum of the bytes between the length byte and the last byte)
        int sum = 0;

        // Bytes are made unsigned before summing. For example, [4, 0x83, 0x07, 0x02, 0x8C] passes
        // the length check (4 == 5 - 1) and sums 131 + 7 + 2 = 140 = 0x8C.
        for (int i = 1; i < data.length - 1; i++) {
            int b = data[i] < 0 ? data[i] + 256 : data[i];
            sum += b;
        }

        // The checksum is the last byte read as 0..255, compared with the sum modulo 256.
        int checksum = (data[data.length - 1] < 0 ? (data[data.length - 1] + 256) : data[data.length - 1]);

        // A packet with a mismatched checksum is dropped silently, just like one with a bad
        // length.
        if (sum % 256 != checksum) {
            return;
        }

        // extract opcode (big-endian)
        int hi = data[1] < 0 ? data[1] + 256 : data[1];
        int lo = data[2] < 0 ? data[2] + 256 : data[2];
        // Bytes 1 and 2 form the opcode, so 0x83 and 0x07 give 0x8307; the payload starts at index
        // 3.
        int opcode = (hi << 8) | lo;


        switch (opcode) {
            case 0x7305:
                // sync - drives display and level button color
                if (data.length == 7) {
                    // Hours, minutes and seconds are read as signed bytes, and minutes and seconds
                    // are then capped at 59.
                    hours = data[3];
                    minutes = data[4];
                    seconds = data[5];
                    if (minutes > 59) minutes = 59;
                    if (seconds > 59) seconds = 59;

                    // An all-zero countdown turns the button off. Whole hours with power on turn
                    // it on. Any other countdown lights it only on the first such sync after the
                    // fragment was constructed.
                    if (hours == 0 && minutes == 0 && seconds == 0) {
                        levelOn = false;
                        levelButton.setBackgroundResource(R.drawable.ic_levelhigh_off);
                    } else if (hours > 0 && minutes == 0 && seconds == 0) {
                        if (powerOn) {
                            levelOn = true;
                            levelButton.setBackgroundResource(R.drawable.ic_levelhigh_on);
                        }
                    } else if (firstStatus) {
                        firstStatus = false;
                        levelOn = true;
                        levelButton.setBackgroundResource(R.drawable.ic_levelhigh_on);
                    }

                    // Only a reply to a level-button sync request redraws the countdown.
                    if (awaitingReply) {
                        updateTime();
                    }

                    // A partial hour rounds the level up: hours 2 with 0:15 left and level 1 gives
                    // level 3. A level of 0, or one already at or above hours + 1, is kept, and an
                    // exact 2:00:00 sets level 2.
                    if (minutes > 0 || seconds > 0) {
                        if (level < (hours + 1) && level > 0) {
                            level = hours + 1;
                        }
                    } else {
                        level = hours;
                    }

                    // advanceLevel sets listening, so this redraws the level only while a press
                    // window is open.
                    if (listening) {
                        digitsView.setNumber(level);
                    }
                }
                break;

            case 0x0303:
                // status notify (8 bytes)
                if (data.length == 8) {
                    // Bytes 3 to 6 carry power, long-life, intensity and level. turnOn or turnOff
                    // runs before the long-life and level bits are applied, because turnOff clears
                    // both.
                    boolean on = data[3] == 1;
                    boolean longLife = data[4] == 1;
                    int snoozeIntensity = data[5];
                    int lvl = data[6];

                    // intensity is assigned before turnOn because turnOn draws it on the digits.
                    intensity = snoozeIntensity;

                    if (on) {
                        turnOn();
                    } else {
                        turnOff();
                    }

                    if (longLife) {
                        featureButton.setBackgroundResource(R.drawable.ic_longlife_on);
                        nameLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                        featureOn = true;
                    } else {
                        featureButton.setBackgroundResource(R.drawable.ic_longlife_off);
                        featureOn = false;
                    }

                    if (lvl > 0) {
                        level = lvl;
                        levelButton.setBackgroundResource(R.drawable.ic_levelhigh_on);
                        nameLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                        levelOn = true;
                    } else {
                        levelButton.setBackgroundResource(R.drawable.ic_levelhigh_off);
                        levelOn = false;
                    }

                    // This can turn the name grey even though long-life set the primary color just
                    // above, whenever power and level are both off.
                    refreshLevelColor();

                    // reset idle counter + send ack
                    pollCount = 0;

                    // Every accepted status packet is acknowledged with 0x030C, and the watchdog
                    // is restarted.
                    writeData(new AckPacket(0x030C));

                    startWatchdog();
                }
                break;

            case 0x8307:
                // intensity
                if (data.length == 5) {
                    int val = data[3];
                    // The value is made unsigned and then clamped to 1..3, so 5 becomes 3 and 0
                    // becomes 1.
                    if (val < 0) val = val + 256;
                    if (val > 3) {
                        val = 3;
                    } else if (val < 1) {
                        val = 1;
                    }
                    intensity = val;
                    showIntensity();
                }
                break;

            case 0x8305:
                // level update
                if (data.length == 5) {
                    // The level is only stored here; neither the digits nor the level button is
                    // redrawn.
                    level = data[3];
                }
                break;

            case 0x8306:
                // long life mode toggle
                if (data.length == 5) {
                    if (data[3] == 1) {
                        featureButton.setBackgroundResource(R.drawable.ic_longlife_on);
                        nameLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                        featureOn = true;
                    } else {
                        featureButton.setBackgroundResource(R.drawable.ic_longlife_off);
                        featureOn = false;
                    }
                }
                break;

            case 0x8304:
                // power state
                if (data.length == 5) {
                    // This follows the same path as the power button, but nothing is written back
                    // to the device.
                    if (data[3] == 1) {
                        turnOn();
                    } else {
                        turnOff();
                    }
                    refreshLevelColor();
                }
                break;

            case 0x7788: {
                // device already connected error
                if (data.length == 5) {
                    // The GATT is closed before the error dialog appears, and only a 5-byte packet
                    // triggers this.
                    closeGatt();
                    showErrorDialog(R.string.string_device_already_connected);
                }
                break;
            }

            case 0x830C: {
                // reset idle counter
                pollCount = 0;
                break;
            }

            default:
                break;
        }
    }

    @Override
    void onDataReceived(byte[] data) {
        // stopped drops callbacks after the fragment stops. handlePacket then runs on the UI
        // thread because it changes views and the shared fields.
        if (stopped) return;

        getActivity().runOnUiThread(() -> handlePacket(data));
    }

    @Override
    void onConnected() {
        if (stopped) return;

        // Service discovery is started from the UI thread, and its completion arrives through
        // onServicesReady.
        getActivity().runOnUiThread(() -> startServiceDiscovery());
    }

    @Override
    void onServicesReady() {
        if (stopped) return;

        // onConnectedReady enables the power button and schedules notification setup.
        getActivity().runOnUiThread(() -> onConnectedReady());
    }

    private void startServiceDiscovery() {
        // The connect image is shown before discovery starts. A SecurityException from a missing
        // Bluetooth permission is printed, and in that case discovery does not start.
        statusIcon.setBackgroundResource(R.drawable.ic_connect);

        try {
            bluetoothGatt.discoverServices();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_level:
                // A press with the level off advances the level. With the level on and no window
                // open, a press asks the device for its countdown and opens a 3 s window. A press
                // inside that window advances the level instead.
                if (!levelOn) {
                    advanceLevel();
                    scheduleReset(false);
                    refreshLevelColor();
                } else if (!awaitingReply && !pending) {
                    updateTime();
                    awaitingReply = true;
                    pending = true;
                    // scheduleReset(true) closes the window after 3 s even if no reply arrives.
                    writeData(new SyncCommand(0x7305));
                    scheduleReset(true);
                    refreshLevelColor();
                } else {
                    advanceLevel();
                    scheduleReset(false);
                    refreshLevelColor();
                }
                break;

            case R.id.ib_feature:
                if (!featureOn) {
                    // The button and flag change before the write; a 0x8306 packet from the device
                    // applies the same change.
                    featureButton.setBackgroundResource(R.drawable.ic_longlife_on);
                    nameLabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                    featureOn = true;
                    writeData(new ByteCommand(0x0306, (byte) 1));
                    refreshLevelColor();
                } else {
                    featureButton.setBackgroundResource(R.drawable.ic_longlife_off);
                    featureOn = false;
                    writeData(new ByteCommand(0x0306, (byte) 0));
                    refreshLevelColor();
                }
                break;

            case R.id.ib_power:
                if (!powerOn) {
                    // turnOn updates the screen before the power byte is written, and a later
                    // 0x8304 packet mirrors the device's answer.
                    turnOn();
                    writeData(new ByteCommand(0x0304, (byte) 1));
                    refreshLevelColor();
                } else {
                    turnOff();
                    writeData(new ByteCommand(0x0304, (byte) 0));
                    refreshLevelColor();
                }
                break;

            case R.id.ib_up:
                // The value is clamped to 1..3, so pressing up at 3 still writes 3. cancelTimer
                // stops an open level window from redrawing over the intensity.
                intensity++;
                if (intensity > 3) {
                    intensity = 3;
                }
                digitsView.setOnlyShowNumber(true);
                digitsView.setNumber(intensity);
                cancelTimer();
                writeData(new ByteCommand(0x0307, (byte) intensity));
                break;

            case R.id.ib_down:
                intensity--;
                if (intensity < 1) {
                    intensity = 1;
                }
                digitsView.setOnlyShowNumber(true);
                digitsView.setNumber(intensity);
                cancelTimer();
                writeData(new ByteCommand(0x0307, (byte) intensity));
                break;

            case R.id.btn_scan: {
                // Confirming forgets the device: the GATT is closed, a scan broadcast is sent, the
                // device is removed from DeviceStore, DeviceHelper and DeviceDatabase, and the
                // list tab is shown.
                ConfirmDialog dialog = new ConfirmDialog(getContext(),getString(R.string.start_scan_tip),
                        getString(R.string.btn_yes), getString(R.string.btn_no));
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        closeGatt();
                        Context context = getContext();
                        if (context != null) {
                            Intent intent = new Intent("start.scan.device.broadcast");
                            context.sendBroadcast(intent);
                        }

                        // The dialog is dismissed before the removals and the navigation.
                        dialog.dismiss();

                        if (device != null) {
                            deviceStore.deleteByAddress(device.getSerial());
                            DeviceHelper.removeDevice(device.getSerial());
                            DeviceDatabase.getInstance().removeDevice(device);
                        }

                        navigator.navigate("tag.tab.device.list.view",0 , false);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }

            case R.id.ib_mode:
                // This swaps to the rename panel; ib_back swaps back only when a device is bound.
                settingsPanel.setVisibility(View.VISIBLE);
                mainPanel.setVisibility(View.GONE);
                titleLabel.setText(R.string.rename_title);
                break;

            case R.id.ib_back:
                if(device!=null) {
                    settingsPanel.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.VISIBLE);
                    titleLabel.setText(R.string.control_title);
                }
                break;

            case R.id.btn_save:
                saveDeviceName();
                break;

            case R.id.et_name:
                // The cursor is shown on tap, and saveDeviceName hides it again.
                nameInput.setCursorVisible(true);
                break;

            case R.id.btn_help:
                // This opens the support request page in whichever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/hc/en-us/requests/new?ticket_form_id=TICKET_FORM_ID"));
                startActivity(intent);
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * messages sent from the Timer thread are handled there.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_REFRESH_NUMBER:
                    showIntensity();
                    break;

                case MSG_HIDE_SAVED:
                    messageLabel.setVisibility(View.GONE);
                    break;

                case MSG_SHOW_SAVED:
                    messageLabel.setVisibility(View.VISIBLE);
                    // The saved message hides itself 2 s later through MSG_HIDE_SAVED.
                    sendEmptyMessageDelayed(MSG_HIDE_SAVED, 2000);
                    break;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver registered in onCreateView is unregistered here and the watchdog and 3 s
        // timers stopped, so none outlives the view.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(saveReceiver);
        }
        stopWatchdog();
        cancelTimer();
    }
}
