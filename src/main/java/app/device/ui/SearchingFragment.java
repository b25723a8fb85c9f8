/*
 * Waits for a freshly scanned device to report itself paired, then hands it to the add-device
 * screen. onResume empties the shared DeviceDatabase list and starts a timer that checks it every
 * 500 ms. The first entry whose getStatusA equals 1 is posted to deviceHandler. The handler stops
 * scanning by broadcast, copies the device into a new DeviceInfo and opens the add-device view
 * with the copy as its "device" argument. onPause cancels the timer.
 */
package app.device.ui;

import com.zalderen.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.devices.DeviceStore;
import app.helper.ColorUtils;
import scale.device.DeviceDatabase;
import scale.device.DeviceInfo;

public class SearchingFragment extends BaseFragment {

    private ImageButton actionButton;

    private TextView statusText;

    private Timer scanTimer;

    /**
     * The broadcast and the navigation run on the handler's thread instead of the timer thread;
     * what 0 is the only message acted on.
     */
    private Handler deviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Context context = SearchingFragment.this.getContext();
                if (context != null) {
                    context.sendBroadcast(new Intent("stop.scan.device.broadcast"));
                }
                DeviceInfo foundDevice = (DeviceInfo) msg.obj;
                // The copy keeps the model, product code and serial, passes "Room" as its second
                // argument, and then carries over the BluetoothDevice.
                DeviceInfo deviceInfo = new DeviceInfo(foundDevice.getModel(), "Room", foundDevice.getProductCode(), foundDevice.getSerial());
                deviceInfo.setDevice(foundDevice.getDevice());
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", deviceInfo);
                SearchingFragment.this.navigator.navigateWithArgs("tag.tab.add.device.view", 0, false, bundle);
            }
        }
    };

    // Polls the scan results until a device reports that it is paired.
    private void startPolling() {
        // Any earlier timer is cancelled first, so only one poll runs at a time.
        if (this.scanTimer != null) {
            this.scanTimer.cancel();
        }
        this.scanTimer = new Timer();
        this.scanTimer.schedule(new TimerTask() {
            public void run() {
                List<DeviceInfo> list = DeviceDatabase.getInstance().getDevices();
                for (DeviceInfo foundDevice : list) {
                    ColorUtils.logDebug("device pair status = " + foundDevice.getStatusA());
                    if (foundDevice.getStatusA() == 1) {
                        Message message = new Message();
                        message.obj = foundDevice;
                        message.what = 0;
                        SearchingFragment.this.deviceHandler.sendMessage(message);
                        // The timer cancels itself after the first match, so each polling run
                        // sends at most one message, and the break ends the current pass.
                        scanTimer.cancel();
                        break;
                    }
                }
            }
        }, 10, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared first, so entries marked paired before this screen opened cannot
        // trigger navigation straight away.
        DeviceDatabase.getInstance().setDevices(new ArrayList());
        this.startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops whenever this fragment leaves the foreground; onResume restarts it with a
        // cleared list.
        if (this.scanTimer != null) {
            this.scanTimer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_searching, container, false);
        this.initHeader(rootView, -1, R.drawable.ic_arrow_back);
        this.statusText = rootView.findViewById(R.id.tv_hint);
        // The hint is visible only when DeviceStore holds no saved devices.
        if (DeviceStore.getInstance(this.getContext()).countDevices() == 0) {
            this.statusText.setVisibility(View.VISIBLE);
        } else {
            this.statusText.setVisibility(View.INVISIBLE);
        }
        this.actionButton = rootView.findViewById(R.id.ib_search);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
