/*
 * Shows the known devices in a swipeable list, merging stored devices with live status from the
 * shared DeviceDatabase and ordering online devices first. onCreateView builds the list and
 * registers a receiver for "update_list" broadcasts, which re-sort the database's devices on the
 * UI thread and hand them to the adapter. It also wires swipe-to-delete and row taps. onResume
 * starts database updates and a repeating scan restart; onPause cancels the timer and
 * onDestroyView unregisters the receiver. DeleteConfirmCallback edits devices and the adapter
 * directly, so adapter positions must match this list.
 */
package app.device.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderen.app.view.swipeview.SwipeMenuListView;

import app.device.adapter.DeviceAdapter;
import app.devices.DeviceStore;
import app.dialog.ConfirmDialog;
import scale.device.DeviceDatabase;
import scale.device.DeviceInfo;
import app.device.swipe.SwipeMenu;
import app.device.swipe.SwipeMenuCreator;
import app.device.swipe.SwipeMenuItem;
import app.helper.ColorUtils;

import com.zalderen.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceListFragment extends BaseFragment {

    private SwipeMenuListView listView;
    /**
     * Replaced by a new Timer on every startPeriodicScan, since a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer scanTimer;
    /**
     * These three fields are package-private so DeleteConfirmCallback can update them after a
     * delete.
     */
    DeviceAdapter adapter;
    ArrayList<DeviceInfo> devices;
    DeviceStore store;


    /**
     * Static, so one monitor is shared by every instance; sortDevices holds it while it reads and
     * splits the input list.
     */
    public static Object lock = new Object();

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The refresh touches the list view and adapter, so it is posted to the UI thread.
            getActivity().runOnUiThread(() -> refreshDevices());
        }

        private void refreshDevices() {
            // While a swipe menu is open the refresh is skipped entirely, so rows do not shift
            // under the open menu; the next broadcast catches up.
            if (listView.isMenuOpen()) {
                return;
            }
            devices = sortDevices(DeviceDatabase.getInstance().getDevices());
            int touchPos = listView.getTouchPosition();
            // While a row is touched, the other visible rows are redrawn in place first; the
            // adapter takes the new list either way, so clicks and deletes index what it shows.
            if (touchPos != -1) {
                refreshVisibleRows(touchPos);
            }
            adapter.setDevices(devices);
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_device, container, false);

        // The store gives the persisted device list; live status comes from DeviceDatabase below.
        store = DeviceStore.getInstance(getContext());

        initHeader(v, -1, R.drawable.ic_add_black);

        listView = v.findViewById(R.id.device_list);

        devices = store.getAllDevices();
        // Stored entries carry saved fields; this copies countdown and statusB from live entries
        // with the same serial before sorting.
        mergeDeviceState(this.devices, DeviceDatabase.getInstance().getDevices());
        devices = sortDevices(devices);

        // The merged, sorted list is handed back to the database, so later getDevices calls from
        // the receiver start from it.
        DeviceDatabase.getInstance().setDevices(this.devices);

        // From API 26 the overload with a flags argument is used with RECEIVER_EXPORTED; older
        // versions only have the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            getActivity().registerReceiver(updateReceiver, new IntentFilter("update_list"), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, new IntentFilter("update_list"));
        }

        // The adapter gets the application context and the same list object that devices points to
        // at this moment.
        adapter = new DeviceAdapter(getActivity().getApplicationContext(), devices);
        listView.setAdapter(adapter);

        SwipeMenuCreator creator = menu -> buildSwipeMenu(menu);
        listView.setMenuCreator(creator);
        // The menu position indexes this.devices, which matches the adapter as long as both were
        // last set from the same list.
        listView.setOnMenuItemClickListener((position, menu, index) -> showDeleteDialog(position, menu, index));

        listView.setOnItemClickListener((parent, view, position, id) -> onDeviceClicked(parent, view, position, id));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopUpdates in onDeviceClicked, so returning from a control screen restarts
        // live updates.
        DeviceDatabase.getInstance().startUpdates();
        startPeriodicScan();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the scan timer stops here; database updates keep running until a device is opened.
        cancelScanTimer();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(updateReceiver);
    }

    private void cancelScanTimer() {
        // scanTimer is null until the first startPeriodicScan, which calls this before creating
        // its timer.
        if (this.scanTimer != null) {
            this.scanTimer.cancel();
        }
    }

    private void buildSwipeMenu(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
        // A single delete item: gray background, 158 by 150 dp converted to pixels.
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
        deleteItem.setWidth(ColorUtils.dpToPx(getContext(), 158));
        deleteItem.setHeight(ColorUtils.dpToPx(getContext(), 150));
        deleteItem.setIcon(R.drawable.ic_delete);
        menu.addMenuItem(deleteItem);
    }

    private void showDeleteDialog(int position, SwipeMenu menu, int index) {
        // An empty list means there is nothing to delete, so no dialog is shown.
        if (this.devices != null && this.devices.size() > 0) {
            // The device object, not its position, goes to the callback, so a list refresh while
            // the dialog is open does not change which device is deleted.
            DeviceInfo device = this.devices.get(position);
            ConfirmDialog dialog = new ConfirmDialog(getContext(),
                    getString(R.string.ask),
                    getString(R.string.device_delete),
                    getString(R.string.no));
            dialog.setListener(new DeleteConfirmCallback(this, dialog, device));
            dialog.show();
        }
    }


    private void onDeviceClicked(AdapterView<?> parent, View view, int position, long id) {
        DeviceInfo device = this.devices.get(position);

        // Only devices with a countdown above zero, the online group in sortDevices, open
        // controls; taps on offline rows do nothing.
        if (device.getCountdown() > 0) {
            Context context = this.getContext();
            if(context != null) {
                // Scanning is stopped before leaving the list for a device's control screen.
                context.sendBroadcast(new Intent("stop.scan.device.broadcast"));
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            // The product code picks the control screen. For codes other than 772, 773 and 774
            // nothing is navigated to, but scanning and updates are still stopped.
            if (device.getProductCode() == 772){
                navigator.navigateWithArgs("tag.tab.device.control.t42905.view", 0, false, bundle);
            } else if (device.getProductCode() == 773){
                navigator.navigateWithArgs("tag.tab.device.control.w09560.view", 0, false, bundle);
            } else if (device.getProductCode() == 774){
                navigator.navigateWithArgs("tag.tab.device.control.yf200.view", 0, false, bundle);
            }

            // Live updates pause while the control screen is shown; onResume starts them again.
            DeviceDatabase.getInstance().stopUpdates();

        }
    }

    /**
     * Higher statusB sorts first. For example, lhs 1 and rhs 3 give diff 2, so 2 is returned and
     * rhs goes first. Only the sign matters to the sort, and ties fall back to model name.
     */
    private static int compareBySignal(DeviceInfo lhs, DeviceInfo rhs) {
        int diff = rhs.getStatusB() - lhs.getStatusB();
        if (diff > 0) {
            return 2;
        }
        if (diff < 0) {
            return -1;
        }
        return lhs.getModel().compareTo(rhs.getModel());
    }

    /**
     * String.compareTo is case-sensitive, so uppercase model names sort before lowercase ones.
     */
    private static int compareByName(DeviceInfo lhs, DeviceInfo rhs) {
        return lhs.getModel().compareTo(rhs.getModel());
    }

    /**
     * Returns an empty list when there are no items. Online devices (status above zero) come
     * first by signal, then offline ones by name.
     */
    private ArrayList<DeviceInfo> sortDevices(List<DeviceInfo> items) {
        synchronized (lock) {
            int count = items.size();
            if (count <= 0) {
                return new ArrayList<>();
            }

            ArrayList<DeviceInfo> onlineGroup = new ArrayList<>();
            ArrayList<DeviceInfo> offlineGroup = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                DeviceInfo item = items.get(i);
                // Grouping is by countdown, not statusB: a countdown above zero puts the device in
                // the online group.
                if (item.getCountdown() > 0) {
                    onlineGroup.add(item);
                } else {
                    offlineGroup.add(item);
                }
            }
            // Collections.sort is stable, so devices that compare equal keep their input order.
            Collections.sort(onlineGroup, (itemA, itemB) -> compareBySignal(itemA, itemB));
            Collections.sort(offlineGroup, (itemA, itemB) -> compareByName(itemA, itemB));
            ArrayList<DeviceInfo> result = new ArrayList<>();
            result.addAll(onlineGroup);
            // Inserting at result.size() appends, so offline devices always follow online ones.
            result.addAll(result.size(), offlineGroup);
            return result;
        }
    }

    private void startPeriodicScan() {
        cancelScanTimer();
        // Each Timer has one background thread, which runs every task of that timer in turn.
        this.scanTimer = new Timer();
        // Restarts the device scan every six minutes
        this.scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // run executes on the timer thread; once the fragment is detached getContext
                // returns null and the restart is skipped. The first run also waits the full six
                // minutes.
                Context context = DeviceListFragment.this.getContext();
                if(context != null) {
                    context.sendBroadcast(new Intent("stop.scan.device.broadcast"));
                    try {
                        // The 1.5 second gap separates stop from start and blocks the timer thread
                        // meanwhile.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    context.sendBroadcast(new Intent("start.scan.device.broadcast"));
                }
            }
        }, 360000, 360000);
    }

    /**
     * For each target item every source item is checked, so with duplicate serials the last match
     * wins; items with no live match keep their stored countdown and statusB.
     */
    private void mergeDeviceState(List<DeviceInfo> target, List<DeviceInfo> source) {
        for (DeviceInfo item : target) {
            for (DeviceInfo current : source) {
                if (current.getSerial().equals(item.getSerial())) {
                    item.setCountdown(current.getCountdown());
                    item.setStatusB(current.getStatusB());
                }
            }
        }
    }

    /**
     * Rows are found with getChildAt(i - start) because child views are indexed from the first
     * visible position, not the adapter position. Rows past the end of a shorter new list are
     * left to the adapter.
     */
    private void refreshVisibleRows(int touchPos) {
        // Example: first visible 4, last visible 9, touched row 6, list size 8. Rows 4, 5 and 7
        // are redrawn from children 0, 1 and 3, and the loop stops at 8.
        int start = this.listView.getFirstVisiblePosition();
        int end = this.listView.getLastVisiblePosition();
        int i = start;
        while (i < end + 1 && i < this.devices.size()) {
            if (i != touchPos) {
                DeviceInfo di = this.devices.get(i);
                if (di != null) {
                    View row = this.listView.getChildAt(i - start);
                    if (row != null) {
                        TextView tvName = row.findViewById(R.id.tv_device_name);
                        TextView tvType = row.findViewById(R.id.tv_location_name);
                        TextView tvDistance = row.findViewById(R.id.tv_distance);
                        ImageView imgLeft = row.findViewById(R.id.bg_item);
                        ImageView tvIcon = row.findViewById(R.id.icon_left);
                        ImageView battery = row.findViewById(R.id.battery_small);
                        tvName.setText(di.getModel());
                        // A statusB of exactly 1 gives the device name color; any other value
                        // gives white.
                        if (di.getStatusB() == 1) {
                            tvName.setTextColor(this.getResources().getColor(R.color.device_text_name));
                        }else{
                            tvName.setTextColor(this.getResources().getColor(R.color.color_ffffff));
                        }

                        // Codes 772 and 775 share one icon. All three branches set the same type
                        // text, and other codes leave the row's old icon and text.
                        if (di.getProductCode() == 772 || di.getProductCode() == 775) {
                            tvIcon.setImageResource(R.drawable.ic_device_t);
                            tvType.setText(getString(R.string.device_namet));
                        } else if (di.getProductCode() == 773) {
                            tvIcon.setImageResource(R.drawable.ic_device_w);
                            tvType.setText(getString(R.string.device_namet));
                        } else if (di.getProductCode() == 774) {
                            tvIcon.setImageResource(R.drawable.ic_device_y);
                            tvType.setText(getString(R.string.device_namet));
                        }

                        // A nonzero countdown hides the battery icon. Zero shows it and forces the
                        // name white, overriding the color chosen above.
                        if (di.getCountdown() != 0) {
                            battery.setVisibility(View.GONE);
                            imgLeft.setBackgroundResource(R.drawable.item_bg_2);
                        } else {
                            battery.setVisibility(View.VISIBLE);
                            tvName.setTextColor(this.getResources().getColor(R.color.color_ffffff));
                            imgLeft.setBackgroundResource(R.drawable.item_bg_5);
                        }
                        // The tv_distance view shows the device's alias.
                        tvDistance.setText(di.getAlias());
                    }
                }
            }
            i++;
        }
    }
}
