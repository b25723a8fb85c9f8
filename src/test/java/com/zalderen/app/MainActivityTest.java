/*
 * Drives the main activity through privacy consent, permission answers, Bluetooth state changes,
 * BLE scan results, tab navigation and keyboard dismissal. Each scenario begins with
 * AppTestSupport.start, which resets the app's singletons, sets the consent, permission and
 * adapter flags, and idles past the splash. The private helpers read Robolectric shadow state:
 * broadcasts sent, scan callbacks registered, the header icon's source drawable and pending
 * fragments. Broadcasts are recorded for the whole test, so every count read through sent is
 * cumulative from the test's start.
 */
package com.zalderen.app;

import static com.zalderen.app.AppTestSupport.app;
import static com.zalderen.app.AppTestSupport.device;
import static com.zalderen.app.AppTestSupport.idle;
import static com.zalderen.app.AppTestSupport.record;
import static com.zalderen.app.AppTestSupport.scanResult;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.view.inputmethod.InputMethodManager;

import app.dialog.ConfirmDialog;
import app.dialog.FeedbackDialog;
import app.helper.PrefsHelper;
import app.devices.DeviceStore;
import ble.BleClient;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import scale.device.DeviceDatabase;
import scale.device.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the text form of the six address bytes A1 B2 C3 D4 E5 F6 passed to record. The
     * scanned device is therefore found in DeviceDatabase under this serial.
     */
    private static final String MAC = "A1:B2:C3:D4:E5:F6";

    /**
     * Counts every broadcast with this action sent since the test began, not since the last check.
     * For example, a second save makes it 2.
     */
    private static long sent(String action) {
        return shadowOf(app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    /**
     * The number of callbacks registered with the shadow LE scanner: 1 means one scan is running,
     * 0 means none, and a duplicated start would show as 2.
     */
    private static int scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size();
    }

    /**
     * The adapter is switched before the broadcast, so code that queries isEnabled while handling
     * it agrees with the extra. The 100 ms idle lets main-looper receivers run.
     */
    private static void state(int state) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle(100);
    }

    /**
     * The resource id of the drawable the header's Bluetooth view background was created from,
     * compared against ic_bluetooth_on and ic_bluetooth_off.
     */
    private static int icon(ZalderenMainActivity activity) {
        return shadowOf(activity.findViewById(R.id.tv_bluetooth_state).getBackground()).getCreatedFromResId();
    }

    /**
     * Answers the pending request by calling the headless "permission.request" fragment directly,
     * with the same result for all three permissions. Request code 1 matches the one
     * RequestFragment asks with. If no request is pending, the lookup gives null.
     */
    private static void answer(ZalderenMainActivity activity, int result) {
        android.app.Fragment request = activity.getFragmentManager().findFragmentByTag("permission.request");
        request.onRequestPermissionsResult(1, AppTestSupport.BLUETOOTH, new int[]{result, result, result});
        idle(10);
    }

    /**
     * The idle lets the tab's fragment transaction commit before the support fragment manager is
     * searched for the tag.
     */
    private static boolean opens(ZalderenMainActivity activity, int tab, String tag) {
        activity.findViewById(tab).performClick();
        idle(10);
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * Waits in wall-clock time rather than idling the Robolectric looper, since the countdown is
     * checked to advance while the main looper is not idled. The final check runs once more, so a
     * condition met right at the deadline still counts.
     */
    private static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void privacyPolicyDeclineShowsAgainAgreeStoresAndAsksBluetoothPermissions() throws Exception {
        ActivityController<ZalderenMainActivity> controller = AppTestSupport.start(false, false, true);
        Dialog declined = ShadowDialog.getLatestDialog();
        // Declining closes the dialog, leaves the preference false and makes no permission
        // request.
        declined.findViewById(R.id.check_box_decline).performClick();
        assertFalse(declined.isShowing());
        assertFalse(PrefsHelper.getPrefBoolean(app(), "AGREE_PRIVACY_POLICY"));
        assertNull(controller.get().getFragmentManager().findFragmentByTag("permission.request"));

        // Back to the foreground and past the splash, a new privacy dialog appears, because
        // consent is still missing.
        controller.pause().stop().restart().resume();
        idle(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FeedbackDialog && dialog != declined && dialog.isShowing());
        dialog.findViewById(R.id.check_box_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PrefsHelper.getPrefBoolean(app(), "AGREE_PRIVACY_POLICY"));
        // Agreeing leads to requestPermissions, which Robolectric records as a started activity
        // whose extra lists the names. The asserted order is the order the activity adds them in,
        // not the order of AppTestSupport.BLUETOOTH.
        Intent ask = shadowOf(controller.get()).getNextStartedActivity();
        assertArrayEquals(new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE",
                "android.permission.BLUETOOTH_CONNECT"}, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));

        // With consent stored, a further foreground cycle shows no new dialog: the latest is still
        // the one agreed to.
        controller.pause().stop().restart().resume();
        idle(3000);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void permissionAnswersGrantedDeniedAndDeniedForGood() throws Exception {
        // Consent given but permissions missing, so start leaves a request pending. Clearing the
        // started activities means the check below sees only what the answer causes.
        ZalderenMainActivity activity = AppTestSupport.start(true, false, true).get();
        shadowOf(activity).clearNextStartedActivities();
        // All granted: neither a dialog nor a settings screen follows.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = AppTestSupport.start(true, false, true).get();
        // With a rationale still allowed for each denied permission, RequestFragment reports
        // neverAskAgain as false, and the app offers its Settings/Cancel dialog.
        for (String p : AppTestSupport.BLUETOOTH) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        answer(activity, PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button confirm = dialog.findViewById(R.id.common_one_button_popup_confirm_button);
        Button cancel = dialog.findViewById(R.id.common_two_button_popup_cancel_button);
        assertEquals("Settings", confirm.getText().toString());
        assertEquals("Cancel", cancel.getText().toString());
        shadowOf(activity).clearNextStartedActivities();
        // Settings opens this app's details page and closes the dialog.
        confirm.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.zalderen.app", settings.getDataString());
        assertFalse(dialog.isShowing());

        activity = AppTestSupport.start(true, false, true).get();
        // With no rationale for any denied permission, neverAskAgain stays true.
        for (String p : AppTestSupport.BLUETOOTH) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        }
        answer(activity, PackageManager.PERMISSION_DENIED);
        // No dialog is left showing; the app goes straight to the settings page, started for
        // result with openPermissionSettings' code 1025.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1025, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void bluetoothOffAsksOnceTurnsOnAndStateReachesHeaderAndScan() throws Exception {
        // Permissions granted but the adapter off: a confirm dialog asks to turn Bluetooth on, and
        // the header shows the off icon.
        ZalderenMainActivity activity = AppTestSupport.start(true, true, false).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertEquals(R.drawable.ic_bluetooth_off, icon(activity));
        // Another OFF broadcast while the dialog is open must not stack a second dialog.
        state(BluetoothAdapter.STATE_OFF);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Confirming enables the adapter; the test then sends the ON broadcast itself, after which
        // the icon switches and scanning starts.
        dialog.findViewById(R.id.common_one_button_popup_confirm_button).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        state(BluetoothAdapter.STATE_ON);
        assertEquals(R.drawable.ic_bluetooth_on, icon(activity));
        assertTrue(BleClient.isScanning());

        // A later OFF stops the scan, restores the off icon and opens a fresh dialog, since the
        // first one was dismissed.
        state(BluetoothAdapter.STATE_OFF);
        assertEquals(R.drawable.ic_bluetooth_off, icon(activity));
        assertFalse(BleClient.isScanning());
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scanAddsKnownDevicesUpdatesBySerialAndFollowsBroadcastsAndLifecycle() throws Exception {
        ActivityController<ZalderenMainActivity> controller = AppTestSupport.start(true, true, true);
        DeviceDatabase db = DeviceDatabase.getInstance();
        // Starting with everything allowed begins exactly one scan; two more start broadcasts
        // while scanning leave the count at one.
        assertEquals(1, scans());
        app().sendBroadcast(new Intent("start.scan.device.broadcast"));
        app().sendBroadcast(new Intent("start.scan.device.broadcast"));
        idle(100);
        assertEquals(1, scans());

        // Product code 772, status A 1 and status B 2, with address bytes giving MAC: the device
        // is added and one update_list broadcast goes out.
        scanResult(device("11:22:33:44:55:66", "T42905"), record(772, 1, 2, 0xA1, 0xB2, 0xC3, 0xD4, 0xE5, 0xF6));
        assertEquals(1, db.getDevices().size());
        assertEquals(1, sent("update_list"));
        // The same serial with status B 5, then 6, updates the one entry in place instead of
        // adding another.
        scanResult(device("11:22:33:44:55:66", "T42905"), record(772, 1, 5, 0xA1, 0xB2, 0xC3, 0xD4, 0xE5, 0xF6));
        assertEquals(1, db.getDevices().size());
        assertEquals(5, db.findBySerial(MAC).getStatusB());
        scanResult(device("11:22:33:44:55:66", "T42905"), record(772, 1, 6, 0xA1, 0xB2, 0xC3, 0xD4, 0xE5, 0xF6));
        assertEquals(1, db.getDevices().size());
        assertEquals(6, db.findBySerial(MAC).getStatusB());
        // Neither result is added: one carries a different serial, the other product code 999.
        scanResult(device("11:22:33:44:55:67", "Phone"), record(772, 1, 2, 1, 2, 3, 4, 5, 6));
        scanResult(device("11:22:33:44:55:68", "YF200"), record(999, 1, 2, 1, 2, 3, 4, 5, 7));
        assertEquals(1, db.getDevices().size());

        app().sendBroadcast(new Intent("stop.scan.device.broadcast"));
        idle(100);
        assertEquals(0, scans());
        app().sendBroadcast(new Intent("start.scan.device.broadcast"));
        idle(100);
        assertEquals(1, scans());

        // Pausing and stopping the activity ends the scan.
        controller.pause().stop();
        assertEquals(0, scans());
        db.setCountdownBySerial(MAC, 1);
        // While stopped, a countdown of 1 must not reach 0 within 1.7 s. After the activity
        // resumes, it must reach 0 within 2 s.
        assertFalse(waitFor(() -> db.findBySerial(MAC).getCountdown() == 0, 1700));
        controller.restart().resume();
        idle(100);
        assertEquals(1, scans());
        assertTrue(waitFor(() -> db.findBySerial(MAC).getCountdown() == 0, 2000));
    }

    @Test
    public void tabsOpenTheirScreensUnlessTheShownScreenVetoes() throws Exception {
        ActivityController<ZalderenMainActivity> controller = AppTestSupport.start(true, true, true);
        ZalderenMainActivity activity = controller.get();
        // With no saved device, the first screen is step view 1.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tag.step.view.1"));
        assertTrue(opens(activity, R.id.tab_device, "tag.tab.device.list.view"));
        // Opening info and then the device list again removes the info fragment and shows the
        // list.
        activity.getTabController().navigate("tag.tab.info.view", 1, false);
        idle(10);
        activity.getTabController().navigate("tag.tab.device.list.view", 0, false);
        idle(10);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag.tab.info.view"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag.tab.device.list.view").isVisible());
        assertTrue(opens(activity, R.id.tab_info, "tag.tab.info.view"));
        assertTrue(opens(activity, R.id.tab_step, "tag.step.view.1"));
        // Once a device is saved in DeviceStore, the step tab opens step view 2 instead of 1.
        DeviceInfo device = new DeviceInfo(device(MAC, "T42905"), -50, 256, 772, 1, 2, MAC, "T42905");
        DeviceStore.getInstance(activity).save(device);
        assertTrue(opens(activity, R.id.tab_step, "tag.step.view.2"));

        Bundle args = new Bundle();
        args.putSerializable("device", device);
        // While the control screen for that device is shown, clicking the info tab opens nothing
        // and the control screen stays.
        activity.getTabController().navigateWithArgs("tag.tab.device.control.t42905.view", 0, false, args);
        idle(1000);
        assertFalse(opens(activity, R.id.tab_info, "tag.tab.info.view"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tag.tab.device.control.t42905.view"));
        controller.pause().stop().destroy();

        // A new start after a device was saved finds the device list screen present.
        activity = AppTestSupport.start(true, true, true).get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tag.tab.device.list.view"));
    }

    @Test
    public void enterOrTouchOutsideTheFieldSendsSaveAndHidesKeyboard() throws Exception {
        ZalderenMainActivity activity = AppTestSupport.start(true, true, true).get();
        Bundle args = new Bundle();
        // The setting screen is opened for a device with no BluetoothDevice attached.
        args.putSerializable("device", new DeviceInfo(null, -50, 256, 772, 1, 2, MAC, "T42905"));
        activity.getTabController().navigateWithArgs("tag.tab.setting.view", 0, false, args);
        idle(10);
        // Enter released anywhere sends one save broadcast.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, sent("save.location.msg.action"));

        EditText field = activity.findViewById(R.id.et_device_name);
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(field, 0);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        // A touch one pixel inside the focused field's top-left corner sends nothing and keeps the
        // keyboard up.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        assertEquals(1, sent("save.location.msg.action"));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A touch 5 px below the field's bottom edge sends the second save and hides the keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + field.getHeight() + 5, 0));
        assertEquals(2, sent("save.location.msg.action"));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
