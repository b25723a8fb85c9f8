/*
 * Common base for the device screens. onCreate reads the selected device and the pair flag from
 * the fragment arguments, then registers the fragment with the host activity as its scan-state
 * listener and privacy checker and takes the activity's tab controller as navigator. initHeader
 * sets up the shared header, showing either a title or an image, and paints the Bluetooth
 * indicator from the adapter state. onBluetoothStateChanged later repaints that same indicator, so
 * initHeader must have bound it first.
 */
package app.device.ui;

import com.zalderen.app.R;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalderen.app.ZalderenMainActivity;

import listener.PrivacyChecker;
import listener.ScanStateListener;
import scale.device.DeviceInfo;

public class BaseFragment extends Fragment implements ScanStateListener, PrivacyChecker {

    protected DeviceInfo device;

    private BluetoothAdapter bluetoothAdapter;

    protected FragmentSwitcher navigator = null;

    protected TextView titleText = null;

    protected TextView bluetoothStatusView;

    private ImageView headerIcon;

    protected boolean sendPairCommand;

    /**
     * The adapter is fetched once per instance, and initHeader reads its enabled state each time
     * it runs.
     */
    public BaseFragment() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Pass -1 for either resource to skip it. When both are given the image wins, because its
     * branch runs second and hides the title. When both are -1, the visibility from the layout
     * stays.
     */
    public void initHeader(View rootView, int titleRes, int headerImageRes) {
        this.titleText = rootView.findViewById(R.id.tv_title);
        this.headerIcon = rootView.findViewById(R.id.iv_header);
        if (titleRes != -1) {
            this.titleText.setText(titleRes);
            this.titleText.setVisibility(View.VISIBLE);
            this.headerIcon.setVisibility(View.GONE);
        }

        if (headerImageRes != -1) {
            this.headerIcon.setVisibility(View.VISIBLE);
            this.headerIcon.setBackgroundResource(headerImageRes);
            this.titleText.setVisibility(View.GONE);
        }

        this.bluetoothStatusView = rootView.findViewById(R.id.tv_bluetooth_state);
        if (this.bluetoothAdapter.isEnabled()) {
            this.bluetoothStatusView.setBackgroundResource(R.drawable.ic_bluetooth_on);
        } else {
            this.bluetoothStatusView.setBackgroundResource(R.drawable.ic_bluetooth_off);
        }

    }

    @Override
    public void onBluetoothStateChanged(boolean enable) {
        if (enable) {
            this.bluetoothStatusView.setBackgroundResource(R.drawable.ic_bluetooth_on);
        } else {
            this.bluetoothStatusView.setBackgroundResource(R.drawable.ic_bluetooth_off);
        }
    }

    /**
     * The base answer is true; BleConnectFragment overrides this with logic that depends on
     * whether a connect is in progress.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Arguments are optional. Without them device stays null and sendPairCommand stays
            // false, and a bundle lacking the flag also yields false.
            device = (DeviceInfo) bundle.getSerializable("device");
            sendPairCommand = bundle.getBoolean("isSendPairCommand");
        }
        // The host must be ZalderenMainActivity, or this cast throws; the fragment registers itself
        // as its listener and takes its navigator.
        ZalderenMainActivity activity = (ZalderenMainActivity) getActivity();
        activity.setScanStateListener(this);
        activity.setPrivacyChecker(this);
        navigator = activity.getTabController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
