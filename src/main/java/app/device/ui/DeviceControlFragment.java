/*
 * Shows the control panel for one bound Bluetooth LE device, with power, sound and a level from 1
 * to 4, and a second panel for renaming or unpairing it. Connection callbacks from the base class
 * arrive off the UI thread and are moved onto it. onConnected starts service discovery,
 * onServicesReady enables the power button and schedules enableNotifications, and that method
 * sends the first request. Incoming frames go through onDataReceived into handlePacket, which
 * checks them and then updates the powerOn, soundOn and level fields and their views. Button
 * clicks change the same fields at once and write a command, so all of this state is read and
 * written on the UI thread only.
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

import app.devices.DeviceStore;
import app.dialog.ConfirmDialog;
import app.helper.DeviceHelper;
import app.helper.MainThread;
import ble.uuid.BleUuids;
import protocol.AckPacket;
import protocol.ByteCommand;
import protocol.ConfirmPacket;
import protocol.NotifyMessage;
import scale.device.DeviceDatabase;

/**
 * Relies on the base class for the link (bluetoothGatt, characteristic, writeData, closeGatt), for
 * the bound device, for the stopped flag and for the poll counter and watchdog. bindViews must run
 * before any callback or frame is handled, because every handler here dereferences the view fields
 * it assigns.
 */
public class DeviceControlFragment extends BleConnectFragment implements View.OnClickListener {

    private ImageButton powerButton;
    private ImageButton soundButton;
    private ImageButton increaseButton;
    private ImageButton decreaseButton;
    private Button supportButton;
    private Button unpairButton;
    private Button saveButton;
    private TextView panelTitleText;
    private TextView savedMessage;
    private TextView summaryText;
    private TextView nameText;
    private TextView labelText;
    private TextView addressText;
    private EditText nameEdit;
    private ImageButton detailsButton;
    private ImageButton backButton;
    private ImageView deviceIcon;
    private ImageView modeIcon;
    private ImageView deviceStatusIcon;

    private LcdDigitsView levelDisplay;

    private RelativeLayout infoLayout;
    private RelativeLayout editLayout;
    private ProgressBar progressBar;

    /**
     * Local copies of the device state: handlePacket sets them from incoming frames and onClick
     * sets them ahead of the command it writes.
     */
    private boolean powerOn = false;
    private boolean soundOn = false;
    /**
     * Starts at 4. The click handlers and the level frame clamp it to 1..4, while the status
     * report copies its byte as sent.
     */
    private int level = 4;
    private DeviceStore deviceStore;

    /**
     * Private what-codes for uiHandler. They only need to differ from one another.
     */
    private final int MSG_UPDATE_LEVEL = 12121212;
    private final int MSG_SHOW_SAVED = 122123;
    private final int MSG_HIDE_SAVED = 122124;

    /**
     * Lets another component ask for the typed name to be saved by broadcasting this action. It is
     * registered in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "save.location.msg.action": {
                    saveName();
                    break;
                }
            }
        }
    };

    /**
     * MSG_SHOW_SAVED shows the saved label and queues MSG_HIDE_SAVED 2000 ms later, so the label
     * flashes for two seconds. Each save queues its own hide, so after two quick saves the first
     * hide clears the label early.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UPDATE_LEVEL: {
                    updateLevelDisplay();
                    break;
                }
                case MSG_SHOW_SAVED: {
                    savedMessage.setVisibility(View.VISIBLE);

                    sendEmptyMessageDelayed(MSG_HIDE_SAVED, 2000);
                    break;
                }
                case MSG_HIDE_SAVED: {
                    savedMessage.setVisibility(View.GONE);

                    break;
                }
            }
        }
    };

    /**
     * Redraws the LCD from the level field in number-only mode; used after a level frame arrives.
     */
    private void updateLevelDisplay() {

        levelDisplay.setOnlyShowNumber(true);
        levelDisplay.setNumber(level);
    }

    /**
     * Disables sound, up and down but leaves the power button enabled, so the device can be
     * switched on again. Sound is cleared with power because its icon is reset here. The title
     * colour is left alone, so callers follow with resetTitleColor.
     */
    private void setPowerOff() {

        setControlsEnabled(false);

        powerButton.setBackgroundResource(R.drawable.ic_btn_power_off);

        soundButton.setBackgroundResource(R.drawable.ic_btn_stop_off);

        powerOn = false;
        soundOn = false;

        levelDisplay.setVisibility(View.INVISIBLE);

        modeIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves sound untouched and redraws the level from the current field. updateModeIcon runs
     * after powerOn is set, because it does nothing while power is off.
     */
    private void setPowerOn() {

        setControlsEnabled(true);

        powerButton.setBackgroundResource(R.drawable.ic_btn_power_on);

        nameText.setTextColor(this.getResources().getColor(R.color.colorPowerOnText));

        powerOn = true;

        levelDisplay.setVisibility(View.VISIBLE);
        levelDisplay.setOnlyShowNumber(true);

        levelDisplay.setNumber(level);

        updateModeIcon();
    }

    /**
     * Only ever sets the off colour, and only when power is off. The on colour comes from
     * setPowerOn or from sound turning on, so when power is off and sound is on, calling this
     * afterwards still greys the title.
     */
    private void resetTitleColor() {
        if (!powerOn) {

            nameText.setTextColor(this.getResources().getColor(R.color.colorPowerOffText));
        }
    }

    /**
     * Fills the name, label and alias texts only when a device is bound. The power button stays
     * disabled until onReadyUi runs, and the other controls stay disabled until power is on.
     * statusIcon is the base-class field that startDiscovery repaints later.
     */
    private void bindViews(View root) {

        panelTitleText = root.findViewById(R.id.title_device_control);
        editLayout = root.findViewById(R.id.layout_edit);
        infoLayout = root.findViewById(R.id.layout_info);

        deviceStatusIcon = root.findViewById(R.id.img_device_status);
        nameText = root.findViewById(R.id.text_device_name);
        labelText = root.findViewById(R.id.text_device_label);
        addressText = root.findViewById(R.id.text_device_mac);
        progressBar = root.findViewById(R.id.pb);
        backButton = root.findViewById(R.id.btn_back);

        nameEdit = root.findViewById(R.id.edit_name);
        saveButton = root.findViewById(R.id.btn_edit_save);
        supportButton = root.findViewById(R.id.btn_support_device);
        unpairButton = root.findViewById(R.id.btn_unpair_device);
        summaryText = root.findViewById(R.id.text_summary);
        deviceIcon = root.findViewById(R.id.img_edit_device);
        savedMessage = root.findViewById(R.id.text_saved_message);
        modeIcon = root.findViewById(R.id.img_level_mode);

        deviceStatusIcon.setImageResource(R.drawable.ic_notify_device);
        deviceIcon.setImageResource(R.drawable.ic_notify_device);

        if (device != null) {
            nameText.setText(device.getModel());
            labelText.setText(getString(R.string.label_name_prefix));
            addressText.setText(device.getAlias());

            nameEdit.setText(device.getAlias());
            summaryText.setText(device.getModel());
        }

        soundButton = root.findViewById(R.id.btn_sound);
        powerButton = root.findViewById(R.id.btn_power);
        increaseButton = root.findViewById(R.id.btn_increase);
        decreaseButton = root.findViewById(R.id.btn_decrease);
        detailsButton = root.findViewById(R.id.btn_details);
        levelDisplay = root.findViewById(R.id.level_display);
        statusIcon = root.findViewById(R.id.img_connect_status);

        soundButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        detailsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        unpairButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameEdit.setOnClickListener(this);

        powerButton.setEnabled(false);

        setControlsEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Validates a raw frame before acting on it: byte 0 must equal the length minus one, and the
     * last byte must equal the unsigned sum of the bytes between them, modulo 256. Frames that fail either
     * check are dropped silently. A frame shorter than one byte would throw here, so callers must
     * pass at least one byte.
     */
    private void handlePacket(byte[] data) {

        // first byte is the frame length, last byte the sum of the bytes in between
        if (data[0] != data.length - 1)
            return;

        // Sums the payload bytes as unsigned values. For example, for {0x04, 0x83, 0x04, 0x01,
        // 0x88} the sum is 131 + 4 + 1 = 136.
        int sum = 0;

        for (int i = 1; i < data.length - 1; i++) {

            // Java bytes are signed, so -3 is read as 253. Without this step, any byte of 0x80 or
            // above would lower the sum.
            int val = (data[i] < 0) ? data[i] + 256 : data[i];

            sum += val;
        }
        // Only the low 8 bits of the sum are compared with the single checksum byte.
        int checksum = (data[data.length - 1] >= 0) ? data[data.length - 1] : data[data.length - 1] + 256;

        // In the example above, the checksum byte 0x88 is -120 as a byte and becomes 136, which
        // matches 136 % 256.
        if (sum % 256 != checksum) {
            return;
        }

        // The command code is bytes 1 and 2, high byte first: 0x83 followed by 0x04 gives 0x8304.
        int command = (data[1] < 0) ? 256 + data[1] : data[1];
        int low = (data[2] < 0) ? 256 + data[2] : data[2];

        command = (command << 8) | low;

        switch (command) {
            // status report: power, sound and level
            case 0x0303: {
                // The frame holds the length, two command bytes, power, sound, level, one more
                // byte that is not read here, and the checksum.
                if (data.length != 8)
                    return;

                byte power = data[3];
                byte sound = data[4];
                level = data[5];

                if (power == 1) {
                    setPowerOn();
                }
                else {
                    setPowerOff();
                }

                // Turning sound on also sets the title to the on colour. The resetTitleColor call
                // below reverts it when power is off.
                if (sound == 1) {
                    soundButton.setBackgroundResource(R.drawable.ic_btn_stop_on);

                    nameText.setTextColor(this.getResources().getColor(R.color.colorPowerOnText));

                    soundOn = true;
                }
                else {
                    soundButton.setBackgroundResource(R.drawable.ic_btn_stop_off);

                    soundOn = false;
                }

                resetTitleColor();

                updateModeIcon();

                // The status report counts as a reply, so the poll counter is reset before the
                // frame is acknowledged and the watchdog is restarted.
                pollCount = 0;

                // Every accepted status report is acknowledged with 0x030C, and only then is the
                // watchdog restarted.
                writeData(new AckPacket(0x030C));

                startWatchdog();
                break;
            }
            // power state
            case 0x8304: {

                // A frame of five bytes: length, two command bytes, one value byte and the
                // checksum. The same layout is checked for 0x8306, 0x8307 and 0x7788.
                if (data.length != 5)
                    return;

                byte power = data[3];

                if (power == 1) {
                    setPowerOn();
                }
                else {
                    setPowerOff();
                }

                resetTitleColor();
                break;
            }
            // sound state
            case 0x8306: {

                if (data.length != 5)
                    return;

                byte sound = data[3];

                if (sound == 1) {
                    soundButton.setBackgroundResource(R.drawable.ic_btn_stop_on);

                    nameText.setTextColor(this.getResources().getColor(R.color.colorPowerOnText));

                    soundOn = true;
                }
                else {
                    soundButton.setBackgroundResource(R.drawable.ic_btn_stop_off);

                    soundOn = false;
                }
                break;
            }
            // level, clamped to 1..4
            case 0x8307: {

                if (data.length != 5)
                    return;

                // The value byte is read unsigned and clamped: 0 becomes 1, and 0xFF (255) becomes
                // 4.
                int nValue = (data[3] < 0) ? data[3] + 256 : data[3];

                if (nValue > 4)
                    nValue = 4;
                else if (nValue < 1)
                    nValue = 1;

                level = nValue;

                updateLevelDisplay();

                updateModeIcon();

                break;
            }
            // Only resets the poll counter, without acknowledging the frame or restarting the
            // watchdog.
            case 0x830C: {
                pollCount = 0;

                break;
            }
            // device error: disconnect and show an error
            case 0x7788: {

                if (data.length != 5)
                    return;

                // The link is closed before the dialog is shown, so no further frames are
                // processed behind it.
                closeGatt();

                showErrorDialog(R.string.error_device_not_responding);

                break;
            }
            default:
                break;
        }

    }

    /**
     * Frames that arrive once stopped is set are dropped. The rest are handled on the UI thread,
     * because handlePacket touches views and the shared state fields.
     */
    @Override
    void onDataReceived(byte[] data) {

        if (stopped)
            return;

        this.getActivity().runOnUiThread(() -> handlePacket(data));
    }

    /**
     * Shows the discovery icon before asking for services. If the permission check throws a
     * SecurityException, it is printed and the icon stays in the discovery state.
     */
    private void startDiscovery() {
        statusIcon.setBackgroundResource(R.drawable.ic_device_status_discovery);

        try {
            bluetoothGatt.discoverServices();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other callbacks, this one is ignored once stopped is set and otherwise hops to the
     * UI thread.
     */
    @Override
    void onConnected() {

        if (stopped)
            return;

        this.getActivity().runOnUiThread(() -> startDiscovery());
    }

    /**
     * Turns on notifications both locally and by writing the enable value to the characteristic's
     * client configuration descriptor, the only write, so none is started while it is in progress.
     * The sleeps block whichever thread runs this; here that is the main thread, through onReadyUi.
     */
    private void enableNotifications() {

        try {
            bluetoothGatt.setCharacteristicNotification(characteristic, true);

            // Waits 50 ms between enabling notifications locally and writing the descriptor.
            Thread.sleep(50);

            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

            if (descriptors != null && descriptors.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptors) {

                    // Only the client configuration descriptor receives the enable value. Any
                    // other descriptors are skipped.
                    if (!BleUuids.CLIENT_CONFIG_UUID.equals(descriptor.getUuid()))
                        continue;

                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    bluetoothGatt.writeDescriptor(descriptor);
                }
            }

            // Waits 300 ms after the descriptor write and before the first writeData below, so the
            // two writes are not issued back to back.
            Thread.sleep(300);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // sendPairCommand is used once: the confirm packet is sent and the flag is cleared, so any
        // later call sends the 0x0303 request instead.
        if (sendPairCommand) {
            writeData(new ConfirmPacket(0x0807));

            sendPairCommand = false;
        }
        else {
            writeData(new NotifyMessage(0x0303));
        }
    }

    /**
     * The power button is enabled and the progress bar hidden at once. Notification setup is
     * posted 50 ms later through the main handler, so its sleeps run on the main thread after this
     * method returns.
     */
    private void onReadyUi() {

        powerButton.setEnabled(true);

        MainThread.getMainHandler().postDelayed(this::enableNotifications, 50);

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Ignored once stopped is set. Otherwise it finishes setup on the UI thread through onReadyUi.
     */
    @Override
    void onServicesReady() {
        if (stopped)
            return;

        this.getActivity().runOnUiThread(() -> onReadyUi());
    }

    /**
     * Each control updates local state and views first and then writes the command, so the panel
     * shows the request without waiting for the device's reply.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Hides the info layout and shows the edit layout under the control title; this does
            // nothing when no device is bound.
            case R.id.btn_back: {

                if (device == null)
                    return;

                infoLayout.setVisibility(View.GONE);

                editLayout.setVisibility(View.VISIBLE);

                panelTitleText.setText(R.string.title_device_control);

                break;
            }
            // The reverse of btn_back: shows the info layout under the details title, even when no
            // device is bound.
            case R.id.btn_details: {

                infoLayout.setVisibility(View.VISIBLE);

                editLayout.setVisibility(View.GONE);

                panelTitleText.setText(R.string.title_device_details);

                break;
            }
            // Writes 0x0304 with 1 to switch on or 0 to switch off. The device reports power back
            // through frames with code 0x8304.
            case R.id.btn_power: {

                if (!powerOn) {
                    setPowerOn();

                    writeData(new ByteCommand(0x0304, (byte) 0x01));
                }
                else {
                    setPowerOff();

                    writeData(new ByteCommand(0x0304, (byte) 0x00));
                }

                resetTitleColor();

                break;
            }
            // Writes 0x0306 with 1 or 0. Turning sound on sets the on title colour, which
            // resetTitleColor then undoes if power is off.
            case R.id.btn_sound: {
                if (!soundOn) {
                    soundButton.setBackgroundResource(R.drawable.ic_btn_stop_on);

                    nameText.setTextColor(this.getResources().getColor(R.color.colorPowerOnText));

                    soundOn = true;

                    writeData(new ByteCommand(0x0306, (byte) 0x01));
                }
                else {
                    soundButton.setBackgroundResource(R.drawable.ic_btn_stop_off);

                    soundOn = false;

                    writeData(new ByteCommand(0x0306, (byte) 0x00));
                }

                resetTitleColor();

                break;
            }
            // Clamps before writing, so pressing this at level 4 still sends 4.
            case R.id.btn_increase: {
                level++;

                if (level > 4)
                    level = 4;

                updateModeIcon();

                levelDisplay.setOnlyShowNumber(true);

                levelDisplay.setNumber(level);

                writeData(new ByteCommand(0x0307, (byte) level));

                break;
            }
            // Clamps at 1, so pressing this at level 1 still redraws and sends 1.
            case R.id.btn_decrease: {
                level--;

                if (level < 1)
                    level = 1;

                updateModeIcon();

                levelDisplay.setOnlyShowNumber(true);

                levelDisplay.setNumber(level);

                writeData(new ByteCommand(0x0307, (byte) level));

                break;
            }
            // Shows the cursor while editing; saveName hides it again.
            case R.id.edit_name: {

                nameEdit.setCursorVisible(true);

                break;
            }
            case R.id.btn_support_device: {

                // Opens the support page in whichever app handles ACTION_VIEW for the link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/hc/en-us/requests/new?ticket_form_id=360001644591"));
                startActivity(browserIntent);

                break;
            }
            case R.id.btn_unpair_device: {

                // On confirm, the link is closed and a scan is requested. The device is then
                // removed from the store, the helper and the database, and the view navigates back
                // to the list. Without a bound device only the link is closed and the list shown.
                ConfirmDialog confirmDialog = new ConfirmDialog(this.getContext(),
                        getString(R.string.message_unpair_device), getString(R.string.message_confirm_unpair_device), getString(R.string.label_unpair));

                // onConfirm reads device at the time of the click, not at the time the dialog was
                // built.
                confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {

                        closeGatt();

                        Context context = getContext();

                        if (context != null)
                            context.sendBroadcast(new Intent("start.scan.device.broadcast"));

                        confirmDialog.dismiss();

                        if (device != null) {
                            deviceStore.deleteByAddress(device.getSerial());

                            DeviceHelper.removeDevice(device.getSerial());

                            DeviceDatabase.getInstance().removeDevice(device);
                        }

                        navigator.navigate("tag.tab.device.list.view", 0, false);
                    }

                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });

                confirmDialog.show();

                break;
            }
            case R.id.btn_edit_save: {

                saveName();

                break;
            }
        }
    }

    /**
     * Hides the cursor even when nothing is saved. Saving happens only when the trimmed text
     * differs from the current alias: "  Hall " against "Hall" saves nothing, while an empty entry
     * replaces a non-empty alias.
     */
    private void saveName() {
        Editable editable = nameEdit.getText();

        nameEdit.setCursorVisible(false);

        if (editable == null || device == null)
            return;

        String name = editable.toString().trim();

        if (!name.equals(device.getAlias())) {
            // The store is keyed by the device serial. The in-memory alias and the alias text are
            // updated afterwards, so the panel matches what was stored.
            deviceStore.updateLocation(device.getSerial(), name);

            device.setAlias(name);

            addressText.setText(device.getAlias());

            uiHandler.sendEmptyMessage(MSG_SHOW_SAVED);
        }
    }

    /**
     * The power button is not part of this group, so power stays usable while the other controls
     * are disabled.
     */
    private void setControlsEnabled(boolean enabled) {
        soundButton.setEnabled(enabled);
        increaseButton.setEnabled(enabled);
        decreaseButton.setEnabled(enabled);
    }

    /**
     * Does nothing while power is off, where setPowerOff has already hidden the icon. When
     * powered, the icon shows only at level 1.
     */
    private void updateModeIcon() {
        if (powerOn) {
            if (level == 1)
                modeIcon.setVisibility(View.VISIBLE);
            else
                modeIcon.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * deviceStore is fetched before bindViews and before the receiver is registered, because
     * saveName, which both paths can reach, uses it. The inflated root is kept in dialogAnchor and
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.dialogAnchor = inflater.inflate(R.layout.d_device_control, container, false);

        deviceStore = DeviceStore.getInstance(this.getContext());

        initHeader(this.dialogAnchor, R.string.title_device_control, -1);

        bindViews(this.dialogAnchor);

        // On Android O and above, the receiver is registered with the flag overload using
        // RECEIVER_EXPORTED; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            this.getActivity().registerReceiver(saveReceiver, new IntentFilter("save.location.msg.action"), Context.RECEIVER_EXPORTED);
        }
        else
            this.getActivity().registerReceiver(saveReceiver, new IntentFilter("save.location.msg.action"));

        return this.dialogAnchor;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver that was registered in onCreateView. This is skipped if the
        // activity is already gone, and the watchdog is stopped either way.
        if (this.getActivity() != null)
            this.getActivity().unregisterReceiver(saveReceiver);

        stopWatchdog();
    }
}
