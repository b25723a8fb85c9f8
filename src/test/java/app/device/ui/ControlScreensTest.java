/*
 * Drives the three device control screens under Robolectric. Each test opens a screen for a stored
 * device, fakes the GATT link on the shadowed device, hands in notification frames, and checks the
 * frames written back, the views and the dialogs. The static fields hold the activity, device,
 * GATT and notify characteristic of the screen opened last, so open must run before connect, and
 * connect before send, rx or out. The error cases each end in a one-button dialog whose confirm
 * returns to the device list.
 */
package app.device.ui;

import static com.zalderen.app.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalderen.app.AppTestSupport;
import com.zalderen.app.R;
import com.zalderen.app.ZalderenMainActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.devices.DeviceStore;
import ble.uuid.BleUuids;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import scale.device.DeviceDatabase;
import scale.device.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {

    /**
     * Fragment tags used both to navigate to each screen and to look it up afterwards.
     */
    static final String T = "tag.tab.device.control.t42905.view", W = "tag.tab.device.control.w09560.view",
            Y = "tag.tab.device.control.yf200.view", LIST = "tag.tab.device.list.view";
    static ZalderenMainActivity activity;
    static DeviceInfo info;
    static BluetoothGatt gatt;
    static BluetoothGattCharacteristic notify;

    @Before
    public void start() throws Exception {
        // A new activity for each test; the static fields below are overwritten as each test opens
        // screens.
        activity = AppTestSupport.start(true, true, true).get();
    }

    /** Opens a control screen as the list (pair false) or the wizard (pair true) does. */
    static void open(String tag, String model, String address, boolean pair) {
        BluetoothDevice device = AppTestSupport.device(address, model);
        // The device goes into both DeviceDatabase and DeviceStore, since removes checks that both
        // drop it. The nonzero countdown is what the list adapter draws as an online row.
        info = new DeviceInfo(device, -50, 256, 0, 1, 0, address, model);
        info.setAlias("Den");
        info.setCountdown(100);
        DeviceDatabase.getInstance().addDevice(info);
        DeviceStore.getInstance(activity).save(info);
        Bundle args = new Bundle();
        args.putSerializable("device", info);
        // True makes connect expect the 0x0807 frame first instead of the 0x0303 status request.
        args.putBoolean("isSendPairCommand", pair);
        activity.getTabController().navigateWithArgs(tag, 0, false, args);
        idle(0);
    }

    /** Lets the screen connect, offers the service, connects and checks the first frame written. */
    static void connect(boolean pair) {
        // The screen waits 800 before opening a GATT, as the first test shows by checking at 700
        // and again at 800.
        idle(800);
        gatt = last(gatts());
        // The offered service carries the write and notify characteristics the screen looks up. rx
        // later sets values on this same notify object.
        BluetoothGattService service = new BluetoothGattService(BleUuids.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(BleUuids.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        // Connecting the shadow GATT lets the screen discover the added service; the 400 that
        // follow give it time to write its first frame.
        gatt.connect();
        idle(400);
        // Both are bare command frames. 0x0807 gives 03 08 07 with checksum 08+07=0F, and 0x0303
        // gives checksum 03+03=06.
        assertEquals(pair ? "03 08 07 0F" : "03 03 03 06", out());
    }

    static List<BluetoothGatt> gatts() {
        return shadowOf(info.getDevice()).getBluetoothGatts();
    }

    static BluetoothGatt last(List<BluetoothGatt> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Delivers raw bytes as a notification on the notify characteristic, so frames that are not
     * well formed can be handed in too.
     */
    static void rx(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            bytes[i] = (byte) frame[i];
        }
        notify.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    /** Hands in a well-formed frame: length, command, payload, checksum. */
    static void send(int command, int... payload) {
        int[] frame = new int[payload.length + 4];
        frame[0] = payload.length + 3;
        frame[1] = command >> 8;
        frame[2] = command & 0xFF;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        for (int i = 1; i < frame.length - 1; i++) {
            // The sum is not masked here; rx casts each int to a byte, keeping only the low eight
            // bits. Example: send(0x0303, 1, 0, 2, 0) builds 07 03 03 01 00 02 00 with checksum
            // 03+03+01+00+02+00=09.
            frame[frame.length - 1] += frame[i];
        }
        rx(frame);
    }

    static String out() {
        StringBuilder sb = new StringBuilder();
        // Only the most recent write is read, so a check after several clicks sees only the last
        // frame.
        for (byte b : shadowOf(gatt).getLatestWrittenBytes()) {
            sb.append(String.format(" %02X", b));
        }
        return sb.toString().trim();
    }

    static Fragment screen(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static <V extends View> V v(int id) {
        // Searched under main_frame so that only views of the screen now shown are found.
        return activity.findViewById(R.id.main_frame).findViewById(id);
    }

    static void click(int id) {
        v(id).performClick();
        idle(0);
    }

    /** The view's top in the window, laid out as it now stands. */
    static int y(int id) {
        View root = activity.getWindow().getDecorView();
        // Measuring the decor view at its current size with EXACTLY specs and laying it out again
        // picks up text and visibility changes made since the last pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        int[] location = new int[2];
        v(id).getLocationInWindow(location);
        return location[1];
    }

    static String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    static int bg(int id) {
        // The resource id the background drawable was created from, compared with R.drawable ids.
        return shadowOf(v(id).getBackground()).getCreatedFromResId();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.common_confirm_popup_title)).getText().toString();
    }

    static void confirm() {
        dialog().findViewById(R.id.common_one_button_popup_confirm_button).performClick();
        idle(0);
    }

    /** Bounded poll for what java.util.Timer threads post to the main looper. */
    static boolean await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The deadline uses wall-clock time, since idling the looper does not advance what those
        // threads wait on.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    static void errorReturnsToList(int message) {
        // The message must match the given string, and confirming must close the dialog and show
        // the list.
        assertEquals(activity.getString(message), dialogText());
        confirm();
        assertNull(dialog());
        assertNotNull(screen(LIST));
    }

    /** Renames through the screen's rename panel and checks the store and the label. */
    static void rename(int input, int save, int label, int saved) {
        ((TextView) v(input)).setText(" Garage ");
        // The input has surrounding spaces, and the store and label are expected to hold it
        // trimmed.
        click(save);
        assertEquals("Garage", DeviceStore.getInstance(activity).getDeviceByAddress(info.getSerial()).getAlias());
        assertEquals("Garage", text(label));
        assertEquals(View.VISIBLE, v(saved).getVisibility());
    }

    static void opensPage(int button) {
        click(button);
        // The help button is expected to start a view intent whose host contains the checked word.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getData().getHost().contains("example"));
    }

    /** Confirms the removal dialog: the device leaves the store and the list, the list shows. */
    static void removes(int button) {
        click(button);
        confirm();
        // Both the store and the database must drop the device.
        assertNull(DeviceStore.getInstance(activity).getDeviceByAddress(info.getSerial()));
        assertNull(DeviceDatabase.getInstance().findBySerial(info.getSerial()));
        assertNotNull(screen(LIST));
    }

    @Test
    public void connectsAfter800msAsksStatusAcksItAndLeavesOnlyOnceConnected() {
        open(T, "T42905", "C0:00:00:00:00:01", false);
        // At 700 no GATT exists yet; 100 more opens exactly one.
        idle(700);
        assertTrue(gatts().isEmpty());
        idle(100);
        assertEquals(1, gatts().size());
        // A tab click while connecting keeps the screen and shows the connecting_wait popup. A
        // second click closes that popup and shows a new one.
        activity.findViewById(R.id.tab_device).performClick();
        idle(0);
        PopupWindow popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(activity.getString(R.string.connecting_wait),
                ((TextView) popup.getContentView().findViewById(R.id.common_confirm_popup_title)).getText().toString());
        activity.findViewById(R.id.tab_device).performClick();
        idle(0);
        assertFalse(popup.isShowing());
        popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(screen(T));
        connect(false);
        // Once connected, the popup is closed.
        assertFalse(popup.isShowing());
        // A status frame is answered with the bare 0x030C acknowledgement, checksum 03+0C=0F.
        send(0x0303, 1, 0, 2, 0);
        assertEquals("03 03 0C 0F", out());
        // Leaving after connecting clears status A, closes the link and shows the list.
        activity.findViewById(R.id.tab_device).performClick();
        idle(0);
        assertEquals(0, info.getStatusA());
        assertFalse(shadowOf(gatt).isConnected());
        assertNotNull(screen(LIST));

        open(T, "T42905", "C0:00:00:00:00:09", false);
        // Leaving before the 800 delay ends means no GATT is ever opened for this second device.
        activity.findViewById(R.id.tab_device).performClick();
        idle(800);
        assertTrue(gatts().isEmpty());
    }

    @Test
    public void silenceLinkLossAndAFailedRetryEndInTheErrorDialog() {
        open(Y, "YF200", "C0:00:00:00:00:02", false);
        connect(false);
        send(0x0303, 1, 0, 2, 0);
        // With frames stopped, no dialog appears for 3.5 s. The 0x830C frame holds it off for 2 s
        // more, and then one appears within 5 s.
        assertFalse(await(() -> dialog() != null, 3500));
        send(0x830C);
        assertFalse(await(() -> dialog() != null, 2000));
        assertTrue(await(() -> dialog() != null, 5000));
        errorReturnsToList(R.string.connection_lost);

        open(W, "W09560", "C0:00:00:00:00:03", false);
        connect(false);
        // A disconnect report with status 8 leads straight to the lost-connection dialog.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothGatt.STATE_DISCONNECTED);
        idle(0);
        errorReturnsToList(R.string.connection_lost);

        open(T, "T42905", "C0:00:00:00:00:04", false);
        idle(800);
        List<BluetoothGatt> tries = gatts();
        // After a failure with status 133, exactly one retry starts 2000 later, none at 1999. A
        // second failure gives the dialog instead of a third try.
        shadowOf(tries.get(0)).getGattCallback().onConnectionStateChange(tries.get(0), 133, 0);
        idle(1999);
        assertEquals(1, tries.size());
        assertNull(dialog());
        idle(1);
        assertEquals(2, tries.size());
        shadowOf(tries.get(1)).getGattCallback().onConnectionStateChange(tries.get(1), 133, 0);
        idle(2000);
        assertEquals(2, tries.size());
        errorReturnsToList(R.string.connection_lost);

        open(T, "T42905", "C0:00:00:00:00:0A", false);
        idle(800);
        // Two connects that each find the service with no characteristics: the second try fails
        // too, leaving two GATTs and the dialog.
        for (int i = 0; i < 2; i++) {
            offer(BleUuids.SERVICE_UUID);
        }
        assertEquals(2, gatts().size());
        errorReturnsToList(R.string.connection_lost);

        open(T, "T42905", "C0:00:00:00:00:0B", false);
        idle(800);
        // The only service has the write UUID instead of the service UUID, so the lookup fails and
        // the screen retries with a second GATT.
        offer(BleUuids.WRITE_UUID);
        idle(2000);
        assertEquals(2, gatts().size());
    }

    /** Connects the newest GATT to a device whose only service, under this UUID, is empty. */
    static void offer(java.util.UUID service) {
        shadowOf(last(gatts())).addDiscoverableService(new BluetoothGattService(service,
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        last(gatts()).connect();
        idle(0);
    }

    @Test
    public void noConnectionWithin20sEndsInTheErrorDialog() {
        open(T, "T42905", "C0:00:00:00:00:05", false);
        idle(800);
        // Without a connection, no dialog shows in 19 s of polling, but one shows within 6 s more.
        assertFalse(await(() -> dialog() != null, 19000));
        assertTrue(await(() -> dialog() != null, 6000));
        errorReturnsToList(R.string.connect_failed);

        open(T, "T42905", "C0:00:00:00:00:0C", false);
        idle(800);
        // A connect that finds no services still ends in the connect_failed dialog on the same
        // timing.
        last(gatts()).connect();
        assertFalse(await(() -> dialog() != null, 19000));
        assertTrue(await(() -> dialog() != null, 6000));
        errorReturnsToList(R.string.connect_failed);
    }

    @Test
    public void t42905ButtonsFramesRenameHelpAndScan() {
        open(T, "T42905", "C0:00:00:00:00:06", true);
        connect(true);
        // Status payload 1, 0, 2, 0 shows level 2.
        send(0x0303, 1, 0, 2, 0);
        assertEquals("2", text(R.id.number_view));
        for (int i = 1; i <= 8; i++) {
            click(R.id.ib_level);
            // The high-level button steps 1 to 7 and wraps to 0 on the eighth click. With i=8 it
            // sends 04 03 05 00 with checksum 03+05+00=08.
            assertEquals(String.format("04 03 05 %02X %02X", i % 8, 8 + i % 8), out());
            assertEquals(i % 8 + "H", text(R.id.number_view));
        }
        // Level 0 shows the off background.
        assertEquals(R.drawable.ic_levelhigh_off, bg(R.id.ib_level));
        // Up from 2 sends 3, checksum 03+07+03=0D. A second up stays at 3, and three downs stop at
        // 1.
        click(R.id.ib_up);
        assertEquals("04 03 07 03 0D", out());
        click(R.id.ib_up);
        assertEquals("3", text(R.id.number_view));
        click(R.id.ib_down);
        click(R.id.ib_down);
        click(R.id.ib_down);
        assertEquals("04 03 07 01 0B", out());
        assertEquals("1", text(R.id.number_view));

        // A 0x7305 report with 2 hours turns the high-level button on. Clicking it then sends the
        // bare 0x7305 request and shows the reported time as h:mm:ss.
        send(0x7305, 2, 0, 0);
        assertEquals(R.drawable.ic_levelhigh_on, bg(R.id.ib_level));
        click(R.id.ib_level);
        assertEquals("03 73 05 78", out());
        assertEquals("2:00:00", text(R.id.number_view));
        send(0x7305, 1, 30, 5);
        assertEquals("1:30:05", text(R.id.number_view));

        // Clicks show the requested state at once, and a 0x83xx report overrides it: 0x8306 with 0
        // turns the feature off.
        click(R.id.ib_feature);
        assertEquals("04 03 06 01 0A", out());
        assertEquals(R.drawable.ic_longlife_on, bg(R.id.ib_feature));
        send(0x8306, 0);
        assertEquals(R.drawable.ic_longlife_off, bg(R.id.ib_feature));
        // Power off hides the number view but keeps its space (INVISIBLE).
        click(R.id.ib_power);
        assertEquals("04 03 04 00 07", out());
        assertEquals(View.INVISIBLE, v(R.id.number_view).getVisibility());
        click(R.id.ib_power);
        assertEquals("04 03 04 01 08", out());
        assertEquals(View.VISIBLE, v(R.id.number_view).getVisibility());
        send(0x8304, 0);
        assertEquals(R.drawable.ic_on, bg(R.id.ib_power));
        send(0x8307, 2);
        assertEquals("2", text(R.id.number_view));

        // The mode button swaps the main panel for the rename panel and changes the title.
        click(R.id.ib_mode);
        assertEquals(View.VISIBLE, v(R.id.rl_settings).getVisibility());
        assertEquals(View.GONE, v(R.id.rl_main).getVisibility());
        assertEquals(activity.getString(R.string.rename_title), text(R.id.tv_title));
        rename(R.id.et_name, R.id.btn_save, R.id.tv_address, R.id.tv_message);
        click(R.id.ib_back);
        assertEquals(View.VISIBLE, v(R.id.rl_main).getVisibility());
        assertEquals(activity.getString(R.string.control_title), text(R.id.tv_title));
        opensPage(R.id.btn_help);
        // A 0x7788 report with 0 raises the already-connected dialog on this screen.
        send(0x7788, 0);
        assertEquals(activity.getString(R.string.string_device_already_connected), dialogText());
        removes(R.id.btn_scan);
    }

    @Test
    public void yf200ButtonsFramesPanelsRenameSupportAndUnpair() {
        open(Y, "YF200", "C0:00:00:00:00:07", true);
        connect(true);
        // Level 1 shows the level-mode image; the next click, to 2, hides it.
        send(0x0303, 1, 0, 1, 0);
        assertEquals("1", text(R.id.level_display));
        assertEquals(View.VISIBLE, v(R.id.img_level_mode).getVisibility());
        click(R.id.btn_increase);
        assertEquals("04 03 07 02 0C", out());
        assertEquals(View.INVISIBLE, v(R.id.img_level_mode).getVisibility());
        // Levels go past 3 here: three more clicks reach 4, checksum 03+07+04=0E.
        click(R.id.btn_increase);
        click(R.id.btn_increase);
        click(R.id.btn_increase);
        assertEquals("04 03 07 04 0E", out());
        assertEquals("4", text(R.id.level_display));
        click(R.id.btn_decrease);
        assertEquals("04 03 07 03 0D", out());
        assertEquals("3", text(R.id.level_display));
        click(R.id.btn_sound);
        assertEquals("04 03 06 01 0A", out());
        assertEquals(R.drawable.ic_btn_stop_on, bg(R.id.btn_sound));
        send(0x8306, 0);
        assertEquals(R.drawable.ic_btn_stop_off, bg(R.id.btn_sound));
        click(R.id.btn_power);
        assertEquals("04 03 04 00 07", out());
        assertEquals(View.INVISIBLE, v(R.id.level_display).getVisibility());
        send(0x8304, 1);
        assertEquals(R.drawable.ic_btn_power_on, bg(R.id.btn_power));
        // A reported level 0 shows as 1 and brings the level-mode image back.
        send(0x8307, 0);
        assertEquals("1", text(R.id.level_display));
        assertEquals(View.VISIBLE, v(R.id.img_level_mode).getVisibility());
        // The bare 0x830C frame leaves the level as it is.
        send(0x830C);
        assertEquals("1", text(R.id.level_display));

        click(R.id.btn_details);
        assertEquals(View.VISIBLE, v(R.id.layout_info).getVisibility());
        assertEquals(View.GONE, v(R.id.layout_edit).getVisibility());
        assertEquals(activity.getString(R.string.title_device_details), text(R.id.title_device_control));
        rename(R.id.edit_name, R.id.btn_edit_save, R.id.text_device_mac, R.id.text_saved_message);
        click(R.id.btn_back);
        assertEquals(View.VISIBLE, v(R.id.layout_edit).getVisibility());
        assertEquals(activity.getString(R.string.title_device_control), text(R.id.title_device_control));
        opensPage(R.id.btn_support_device);
        // The same 0x7788 report gives the not-responding message on this screen.
        send(0x7788, 0);
        assertEquals(activity.getString(R.string.error_device_not_responding), dialogText());
        removes(R.id.btn_unpair_device);
    }

    @Test
    public void w09560ButtonsFramesZonesRenameHelpAndDisconnect() {
        open(W, "W09560", "C0:00:00:00:00:08", true);
        connect(true);
        // The status payload ends with 20 and 26, and the temperature view shows 20.
        send(0x0303, 1, 0, 2, 3, 0, 0, 20, 26);
        assertEquals("20\u00B0", text(R.id.temperature_view));
        // The temperature is laid out below the name.
        assertTrue(y(R.id.temperature_view) >= y(R.id.device_name_txt) + v(R.id.device_name_txt).getHeight());
        // Stored to check, after the segment text changes, that the power button has not moved.
        int grid = y(R.id.power_button);
        assertEquals(R.drawable.ic_zone_c, bg(R.id.zone_button));
        // The heat button first asks for the timer with the bare 0x7305 frame, checksum 73+05=78.
        click(R.id.heat_button);
        assertEquals("03 73 05 78", out());
        send(0x7305, 2, 15, 0);
        assertEquals("2:15:00", text(R.id.segment_view));
        send(0x8305, 7);
        assertEquals("7H", text(R.id.segment_view));
        assertEquals(grid, y(R.id.power_button));
        // From the reported 7, clicks go to 8, then 0 with the off background, then 1. The
        // checksum for 8 is 03+05+08=10.
        click(R.id.heat_button);
        assertEquals("04 03 05 08 10", out());
        assertEquals("8H", text(R.id.segment_view));
        click(R.id.heat_button);
        assertEquals("04 03 05 00 08", out());
        assertEquals(R.drawable.ic_levelhigh_off, bg(R.id.heat_button));
        click(R.id.heat_button);
        assertEquals("1H", text(R.id.segment_view));
        // After the change to 1H, the segment view is expected to go INVISIBLE within 2 s.
        assertTrue(await(() -> v(R.id.segment_view).getVisibility() == View.INVISIBLE, 2000));

        click(R.id.level_up_button);
        assertEquals("04 03 07 03 0D", out());
        click(R.id.level_up_button);
        assertEquals("3", text(R.id.segment_view));
        click(R.id.level_down_button);
        click(R.id.level_down_button);
        click(R.id.level_down_button);
        assertEquals("04 03 07 01 0B", out());
        assertEquals("1", text(R.id.segment_view));
        int[] icons = {R.drawable.ic_seat_mode_0, R.drawable.ic_seat_mode_1, R.drawable.ic_seat_mode_2,
                R.drawable.ic_seat_mode_0};
        // Seat mode cycles 0, 1, 2 and back to 0, each with its icon. The checksum is 03+08+mode,
        // so mode 2 gives 0D.
        for (int i = 0; i < 4; i++) {
            click(R.id.seat_mode_button);
            assertEquals(String.format("04 03 08 %02X %02X", i % 3, 0x0B + i % 3), out());
            assertEquals(icons[i], shadowOf(((ImageView) v(R.id.seat_mode_icon)).getDrawable()).getCreatedFromResId());
        }
        // A reported level 9 is shown as 3.
        send(0x8307, 9);
        assertEquals("3", text(R.id.segment_view));
        // After a reported high level of 0, one click sends 1.
        send(0x8305, 0);
        click(R.id.heat_button);
        assertEquals("04 03 05 01 09", out());

        // In zone C, up sends first byte 2 with 26 (0x1A), checksum 03+09+02+1A=28, and the
        // temperature view hides within 1.5 s. A second up sends 26 again.
        click(R.id.temp_up_button);
        assertEquals("05 03 09 02 1A 28", out());
        assertTrue(await(() -> v(R.id.temperature_view).getVisibility() == View.INVISIBLE, 1500));
        click(R.id.temp_up_button);
        assertEquals("05 03 09 02 1A 28", out());
        assertEquals("26\u00B0", text(R.id.temperature_view));
        // Zone F sends 0x030B with 1. Temperatures then go out with first byte 3, starting at 79
        // (0x4F) and stopping at 80 (0x50).
        click(R.id.zone_button);
        assertEquals("04 03 0B 01 0F", out());
        assertEquals(R.drawable.ic_zone_f, bg(R.id.zone_button));
        click(R.id.temp_up_button);
        assertEquals("05 03 09 03 4F 5E", out());
        click(R.id.temp_up_button);
        click(R.id.temp_up_button);
        assertEquals("05 03 09 03 50 5F", out());
        assertEquals("80\u00B0", text(R.id.temperature_view));
        click(R.id.temp_down_button);
        assertEquals("79\u00B0", text(R.id.temperature_view));
        // Back in zone C, down from 26 sends 25 (0x19), checksum 03+09+02+19=27.
        click(R.id.zone_button);
        click(R.id.temp_down_button);
        assertEquals("05 03 09 02 19 27", out());
        assertEquals("25\u00B0", text(R.id.temperature_view));
        // Auto sends first byte 0 with the current 25 and shows the off icon. A 0x8309 report with
        // 3 and 70 then turns the icon on and shows 70.
        click(R.id.auto_button);
        assertEquals("05 03 09 00 19 25", out());
        assertEquals(R.drawable.ic_auto_off, bg(R.id.auto_button));
        send(0x8309, 3, 70, 72);
        assertEquals(R.drawable.ic_auto_on, bg(R.id.auto_button));
        assertEquals("70\u00B0", text(R.id.temperature_view));

        // Power off here removes the temperature view from the layout (GONE).
        click(R.id.power_button);
        assertEquals("04 03 04 00 07", out());
        assertEquals(View.GONE, v(R.id.temperature_view).getVisibility());
        click(R.id.power_button);
        assertEquals("04 03 04 01 08", out());
        send(0x8304, 0);
        assertEquals(R.drawable.ic_btn_power_off, bg(R.id.power_button));
        send(0x830C);

        // The menu button opens the rename panel, and the info button returns to the main panel.
        click(R.id.menu_button);
        assertEquals(View.VISIBLE, v(R.id.settings_panel).getVisibility());
        assertEquals(activity.getString(R.string.rename_title), text(R.id.titleTxt));
        rename(R.id.edit_name, R.id.save_button, R.id.device_name_txt, R.id.toast_txt);
        click(R.id.info_button);
        assertEquals(View.VISIBLE, v(R.id.main_panel).getVisibility());
        assertEquals(activity.getString(R.string.control_title), text(R.id.titleTxt));
        opensPage(R.id.help_button);
        send(0x7788, 0);
        assertEquals(activity.getString(R.string.string_device_already_connected), dialogText());
        removes(R.id.disconnect_button);
    }
}
