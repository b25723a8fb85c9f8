/*
 * Robolectric tests that drive the main activity through the add-device wizard, the device list,
 * the settings screen and the about screen. They check both the views and the shared singletons
 * behind them. Fake BLE results enter through scan, whose index n also builds the address via mac,
 * so a saved DeviceInfo and a scan with the same n are one device. startWith seeds the DeviceStore
 * singleton and starts the activity, await polls the fragment manager by tag, and rows flattens
 * the visible list into one comparable string.
 */
package app.device.ui;

import static com.zalderen.app.AppTestSupport.app;
import static com.zalderen.app.AppTestSupport.device;
import static com.zalderen.app.AppTestSupport.idle;
import static com.zalderen.app.AppTestSupport.record;
import static com.zalderen.app.AppTestSupport.scanResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalderen.app.AppTestSupport;
import com.zalderen.app.R;
import com.zalderen.app.ZalderenMainActivity;

import java.lang.reflect.Field;
import java.util.Collections;

import app.devices.DeviceStore;
import app.dialog.FeedbackDialog;
import ble.BleClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import scale.device.DeviceDatabase;
import scale.device.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    private static String mac(int n) {
        // Repeats the one argument in all six groups after a leading zero, so n = 2 gives
        // "02:02:02:02:02:02"; a two-digit n would give three-character groups, and the tests only
        // use 1 to 3.
        return String.format("0%1$d:0%1$d:0%1$d:0%1$d:0%1$d:0%1$d", n);
    }

    private static void scan(String model, int code, int statusA, int statusB, int n) {
        // The device gets mac(n) and the model name; the record takes code and the two status
        // values, then n in each of its six remaining fields.
        scanResult(device(mac(n), model), record(code, statusA, statusB, n, n, n, n, n, n));
    }

    private static BluetoothDevice bonded(int n) {
        // The device is built with an empty name; the delete tests read only its bond state.
        BluetoothDevice d = device(mac(n), "");
        shadowOf(d).setCreatedBond(true);
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        // Makes this device the adapter's only bonded device, replacing any earlier set; the
        // delete tests then expect its state to drop to BOND_NONE.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(d));
        return d;
    }

    private static ZalderenMainActivity startWith(DeviceInfo... saved) throws Exception {
        // Order matters: reset, then the saves, then the start, so the activity reads the seeded
        // store when it starts.
        AppTestSupport.reset();
        for (DeviceInfo d : saved) {
            DeviceStore.getInstance(app()).save(d);
        }
        return AppTestSupport.start(true, true, true).get();
    }

    private static Fragment await(ZalderenMainActivity activity, String tag) {
        // Five-second wall-clock limit; each round calls idle(10) so queued fragment work can run
        // before the tag is checked again.
        long end = System.currentTimeMillis() + 5000;
        Fragment f;
        while ((f = activity.getSupportFragmentManager().findFragmentByTag(tag)) == null
                && System.currentTimeMillis() < end) {
            idle(10);
        }
        // Null when the tag never appeared in time; callers then fail when they dereference it,
        // not on an assertion.
        return f;
    }

    private static int icon(View view, int id) {
        // Reads the resource id the ImageView's drawable was created from, via the Robolectric
        // shadow, so tests can compare against R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String rows(ListView list) {
        // Lets the list lay out and bind pending changes before its children are read.
        idle(100);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row must place its distance text right of its left icon, so an overlapping
            // layout fails every list check.
            assertTrue(row.findViewById(R.id.tv_distance).getLeft() > row.findViewById(R.id.icon_left).getRight());
            // Each row becomes the tv_device_name text, a space, the tv_distance text, then "
            // off;" when the small battery view is visible and " on;" otherwise, e.g. "YF200 Den
            // on;".
            sb.append(text(row, R.id.tv_device_name)).append(' ').append(text(row, R.id.tv_distance))
                    .append(row.findViewById(R.id.battery_small).getVisibility() == View.VISIBLE ? " off;" : " on;");
        }
        return sb.toString();
    }

    private static void confirm() {
        // Clicks the confirm button of the most recently shown one-button popup, then idles so the
        // work it starts can finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_one_button_popup_confirm_button).performClick();
        idle(100);
    }

    @Test
    public void wizardAddsFirstDeviceInPairingModeAndOpensItsControlScreen() throws Exception {
        // No devices are seeded here, and the searching hint is expected to be visible.
        ZalderenMainActivity activity = AppTestSupport.start(true, true, true).get();
        activity.findViewById(R.id.ll_step_two).performClick();
        View searching = await(activity, "tag.step.view.2").getView();
        assertEquals(View.VISIBLE, searching.findViewById(R.id.tv_hint).getVisibility());

        // The W09560 result has 0 as its first status and the T42905 one has 1; the add screen
        // then shows T42905, so only the second is offered.
        scan("W09560", 773, 0, 0, 1);
        scan("T42905", 772, 1, 0, 2);
        View add = await(activity, "tag.tab.add.device.view").getView();
        // Scanning must have stopped once the add screen is shown.
        assertFalse(BleClient.isScanning());
        assertEquals("T42905", text(add, R.id.tv_device_name));
        assertEquals(R.drawable.ic_device_t, icon(add, R.id.device_icon));

        add.findViewById(R.id.btn_next).performClick();
        DeviceInfo saved = DeviceStore.getInstance(activity).getDeviceByAddress(mac(2));
        // List.of throws on null, so both the store's and the database's entry must exist, and the
        // set has one element only if they are equal.
        assertEquals(1, new java.util.HashSet<>(java.util.List.of(saved, DeviceDatabase.getInstance().findBySerial(mac(2)))).size());
        // A device added through the wizard gets the alias "Room" and keeps the product code from
        // its scan record.
        assertEquals("Room", saved.getAlias());
        assertEquals(772, saved.getProductCode());
        // The database must also hold a "Room" device whose countdown is above 90.
        assertTrue(DeviceDatabase.getInstance().getDevices().stream()
                .anyMatch(d -> "Room".equals(((DeviceInfo) d).getAlias()) && ((DeviceInfo) d).getCountdown() > 90));
        // The control screen is expected under a tag holding the model in lower case.
        BaseFragment control = (BaseFragment) await(activity, "tag.tab.device.control.t42905.view");
        // The new device's control screen has its pair-command flag set and is bound to the
        // scanned address.
        assertTrue(control.sendPairCommand);
        assertEquals(mac(2), control.device.getSerial());
    }

    @Test
    public void wizardWithSavedDeviceHidesHintAndKeepsC32160OnAddScreen() throws Exception {
        // One saved device makes the hint INVISIBLE rather than GONE, so it still takes up its
        // space in the layout.
        ZalderenMainActivity activity = startWith(new DeviceInfo("T42905", "Den", 772, mac(1)));
        activity.findViewById(R.id.tab_step).performClick();
        View searching = await(activity, "tag.step.view.2").getView();
        assertEquals(View.INVISIBLE, searching.findViewById(R.id.tv_hint).getVisibility());

        // C32160 with code 775 is shown with the T icon.
        scan("C32160", 775, 1, 0, 3);
        View add = await(activity, "tag.tab.add.device.view").getView();
        assertEquals(R.drawable.ic_device_t, icon(add, R.id.device_icon));
        add.findViewById(R.id.btn_next).performClick();
        idle(100);
        // The second device is saved, yet the add screen stays visible instead of moving to a
        // control screen.
        assertEquals(2, DeviceStore.getInstance(activity).countDevices());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag.tab.add.device.view").isVisible());
    }

    @Test
    public void deviceListShowsOnlineBySignalThenOfflineByNameAndOpensAnOnlineOne() throws Exception {
        ZalderenMainActivity activity = startWith(new DeviceInfo("T42905", "Kitchen", 772, mac(1)),
                new DeviceInfo("W09560", "Hall", 773, mac(2)), new DeviceInfo("YF200", "Den", 774, mac(3)),
                new DeviceInfo("C32160", "Loft", 775, mac(4)));
        DeviceListFragment list = (DeviceListFragment) await(activity, "tag.tab.device.list.view");
        ListView listView = list.getView().findViewById(R.id.device_list);
        // All start offline and sort by model text (C32160, T42905, W09560, YF200), while the
        // aliases Loft, Kitchen, Hall, Den would sort the other way.
        assertEquals("C32160 Loft off;T42905 Kitchen off;W09560 Hall off;YF200 Den off;", rows(listView));

        // Scans for addresses 2 and 3 bring Hall and Den online; both move above the offline rows,
        // YF200 before W09560, and the offline pair keeps its model order.
        scan("W09560", 773, 0, 1, 2);
        scan("YF200", 774, 0, 2, 3);
        assertEquals("YF200 Den on;W09560 Hall on;C32160 Loft off;T42905 Kitchen off;", rows(listView));
        // Row icons follow the model: Y, W, and T for the C32160 row.
        assertEquals(R.drawable.ic_device_y, icon(listView.getChildAt(0), R.id.icon_left));
        assertEquals(R.drawable.ic_device_w, icon(listView.getChildAt(1), R.id.icon_left));
        assertEquals(R.drawable.ic_device_t, icon(listView.getChildAt(2), R.id.icon_left));

        // Clicking the offline third row must not open a control screen under the T42905 tag.
        listView.performItemClick(listView.getChildAt(2), 2, 2);
        idle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag.tab.device.control.t42905.view"));
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        BaseFragment control = (BaseFragment) await(activity, "tag.tab.device.control.w09560.view");
        assertEquals(mac(2), control.device.getSerial());
        assertFalse(BleClient.isScanning());
        // DeviceDatabase's private running flag is read by reflection; like scanning, it must be
        // off once a control screen is open.
        Field running = DeviceDatabase.class.getDeclaredField("running");
        running.setAccessible(true);
        assertFalse(running.getBoolean(DeviceDatabase.getInstance()));
    }

    @Test
    public void swipeDeletesDeviceEverywhereAndOpenMenuHoldsRefresh() throws Exception {
        // Address 2 is bonded first, so deleting it below must also clear the bond.
        BluetoothDevice bonded = bonded(2);
        ZalderenMainActivity activity = startWith(new DeviceInfo("T42905", "Kitchen", 772, mac(1)),
                new DeviceInfo("W09560", "Hall", 773, mac(2)));
        DeviceListFragment list = (DeviceListFragment) await(activity, "tag.tab.device.list.view");
        ListView listView = list.getView().findViewById(R.id.device_list);
        rows(listView);

        // The second row is W09560 Hall, from the model sort.
        View row = listView.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 300, move to x 200, then up, all at the row's vertical middle: a 100-pixel
        // leftward drag.
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, y, 0));
        // T42905 comes online after the swipe, yet its row still reads off: while the swiped row
        // is open, list refreshes are held back.
        scan("T42905", 772, 0, 1, 1);
        assertEquals("T42905 Kitchen off;W09560 Hall off;", rows(listView));
        // Both layers inside the swiped row fill its full height.
        assertEquals(row.getHeight(), ((ViewGroup) row).getChildAt(0).getHeight());
        assertEquals(row.getHeight(), ((ViewGroup) row).getChildAt(1).getHeight());

        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
        // The click above hits the first view in the row's first layer; confirming the dialog then
        // deletes W09560.
        confirm();
        // The device must be gone from the store and the database, and its bond cleared.
        assertNull(DeviceStore.getInstance(activity).getDeviceByAddress(mac(2)));
        assertNull(DeviceDatabase.getInstance().findBySerial(mac(2)));
        assertEquals(BluetoothDevice.BOND_NONE, bonded.getBondState());
        // The update_list broadcast applies the held refresh, so the one remaining row now shows
        // T42905 online.
        activity.sendBroadcast(new Intent("update_list"));
        assertEquals("T42905 Kitchen on;", rows(listView));
    }

    @Test
    public void refreshWhileARowIsTouchedKeepsRowsAndListInStep() throws Exception {
        ZalderenMainActivity activity = startWith(new DeviceInfo("T42905", "Kitchen", 772, mac(1)),
                new DeviceInfo("W09560", "Hall", 773, mac(2)), new DeviceInfo("YF200", "Den", 774, mac(3)));
        DeviceListFragment list = (DeviceListFragment) await(activity, "tag.tab.device.list.view");
        ListView listView = list.getView().findViewById(R.id.device_list);
        rows(listView);
        View row = listView.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down event with no up leaves the first row touched for the rest of the test.
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, row.getTop() + 1, 0));

        // Unlike an open swipe menu, a plain touch does not hold refresh: Den moves to the top as
        // soon as it is seen.
        scan("YF200", 774, 0, 1, 3);
        assertEquals("YF200 Den on;T42905 Kitchen off;W09560 Hall off;", rows(listView));
        // Removing a device from the database alone lets the next update_list broadcast drop its
        // row.
        DeviceDatabase.getInstance().removeDevice(DeviceDatabase.getInstance().findBySerial(mac(1)));
        activity.sendBroadcast(new Intent("update_list"));
        assertEquals("YF200 Den on;W09560 Hall off;", rows(listView));
        DeviceDatabase.getInstance().setDevices(Collections.emptyList());
        activity.sendBroadcast(new Intent("update_list"));
        // With an empty database the list has no children, so rows returns "".
        assertEquals("", rows(listView));
        // The same scan twice still yields one row.
        scan("W09560", 773, 0, 1, 2);
        scan("W09560", 773, 0, 1, 2);
        // The alias field is empty (hence two spaces), because the device came back only through a
        // scan after the database was cleared.
        assertEquals("W09560  on;", rows(listView));
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        assertEquals(mac(2), ((BaseFragment) await(activity, "tag.tab.device.control.w09560.view")).device.getSerial());
    }

    @Test
    public void countdownReachingZeroShowsDeviceOffline() throws Exception {
        ZalderenMainActivity activity = startWith(new DeviceInfo("YF200", "Den", 774, mac(3)));
        ListView listView = await(activity, "tag.tab.device.list.view").getView().findViewById(R.id.device_list);
        // A countdown of 3 for address 3 shows the device online at once.
        DeviceDatabase.getInstance().setCountdownBySerial(mac(3), 3);
        assertEquals("YF200 Den on;", rows(listView));
        long end = System.currentTimeMillis() + 5000;
        // Polls up to five seconds until the row turns off as the countdown runs out.
        while (!rows(listView).endsWith("off;") && System.currentTimeMillis() < end) {
            idle(10);
        }
        assertEquals("YF200 Den off;", rows(listView));
    }

    @Test
    public void settingsShowDeviceSaveLocationAndOpenControl() throws Exception {
        ZalderenMainActivity activity = startWith(new DeviceInfo("W09560", "Hall", 773, mac(2)));
        Bundle args = new Bundle();
        // The settings screen takes its device as a Serializable under the "device" key.
        args.putSerializable("device", DeviceDatabase.getInstance().findBySerial(mac(2)));
        activity.getTabController().navigateWithArgs("tag.tab.setting.view", 0, false, args);
        View view = await(activity, "tag.tab.setting.view").getView();
        assertEquals("W09560", text(view, R.id.tv_device_name));
        assertEquals(R.drawable.ic_device_w, icon(view, R.id.device_icon));
        EditText location = view.findViewById(R.id.et_device_name);
        assertEquals("Hall", location.getText().toString());

        // Save trims the alias: " Porch " is stored as "Porch".
        location.setText(" Porch ");
        view.findViewById(R.id.btn_save).performClick();
        idle(10);
        assertEquals("Porch", DeviceStore.getInstance(activity).getDeviceByAddress(mac(2)).getAlias());
        // The saved hint appears after saving and is GONE again after 2000 ms of idle.
        View hint = view.findViewById(R.id.tv_hint_saved);
        assertEquals(View.VISIBLE, hint.getVisibility());
        idle(2000);
        assertEquals(View.GONE, hint.getVisibility());
        location.setText("Attic");
        // Pressing Enter also saves the alias, without the save button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(10);
        assertEquals("Attic", DeviceStore.getInstance(activity).getDeviceByAddress(mac(2)).getAlias());

        View expand = view.findViewById(R.id.ib_expand);
        // Each click swaps the expand button's background between the less and more drawables.
        expand.performClick();
        assertEquals(R.drawable.ic_expand_less, shadowOf(expand.getBackground()).getCreatedFromResId());
        expand.performClick();
        assertEquals(R.drawable.ic_expand_more, shadowOf(expand.getBackground()).getCreatedFromResId());
        view.findViewById(R.id.btn_support).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The control button here opens the same control screen that the list does.
        view.findViewById(R.id.ib_control).performClick();
        BaseFragment control = (BaseFragment) await(activity, "tag.tab.device.control.w09560.view");
        assertEquals(mac(2), control.device.getSerial());
    }

    @Test
    public void settingsRemoveDeletesDeviceAndReturnsToList() throws Exception {
        BluetoothDevice bonded = bonded(1);
        ZalderenMainActivity activity = startWith(new DeviceInfo("T42905", "Den", 772, mac(1)));
        Bundle args = new Bundle();
        args.putSerializable("device", DeviceDatabase.getInstance().findBySerial(mac(1)));
        activity.getTabController().navigateWithArgs("tag.tab.setting.view", 0, false, args);
        View view = await(activity, "tag.tab.setting.view").getView();
        // For this T42905 device the expand label is GONE.
        assertEquals(View.GONE, view.findViewById(R.id.tv_expand).getVisibility());
        // Remove first raises a dialog; confirming deletes from store and database, clears the
        // bond and returns to the list.
        view.findViewById(R.id.btn_remove).performClick();
        idle(10);
        confirm();
        assertEquals(0, DeviceStore.getInstance(activity).countDevices());
        assertNull(DeviceDatabase.getInstance().findBySerial(mac(1)));
        assertEquals(BluetoothDevice.BOND_NONE, bonded.getBondState());
        assertTrue(await(activity, "tag.tab.device.list.view").isVisible());
    }

    @Test
    public void aboutShowsVersionStartsItsIntentsAndOpensPolicyWithoutBoxes() throws Exception {
        ZalderenMainActivity activity = AppTestSupport.start(true, true, true).get();
        activity.findViewById(R.id.tab_info).performClick();
        View view = await(activity, "tag.tab.info.view").getView();
        // Version text is the version string resource directly followed by "1.0".
        assertEquals(activity.getString(R.string.version) + "1.0", text(view, R.id.tv_version));

        // Clicked in this order, so the started intents must come out in the same order.
        int[] ids = {R.id.fl_call, R.id.fl_contact_manufacturer, R.id.fl_help_center, R.id.ll_setup_guide};
        StringBuilder started = new StringBuilder();
        for (int id : ids) {
            view.findViewById(id).performClick();
            // Each click must start one activity; getNextStartedActivity consumes it, so the next
            // pass reads the next intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            started.append(intent.getAction()).append(' ').append(intent.getData().getScheme()).append(';');
        }
        // Call dials a tel URI; the other three open https links.
        assertEquals(Intent.ACTION_DIAL + " tel;" + (Intent.ACTION_VIEW + " https;").repeat(3), started.toString());

        view.findViewById(R.id.fl_send_feedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FeedbackDialog && dialog.isShowing());
        // The feedback dialog shows with both check boxes hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.check_box_agree).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.check_box_decline).getVisibility());
    }
}
