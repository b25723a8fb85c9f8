/*
 * Shows a device found by the scan with its model name and an icon chosen by product code, and
 * commits it when the next button is pressed. The commit adds the device to the shared
 * DeviceDatabase, saves it through DeviceStore and resets its countdown by serial. It then
 * switches to the control view that matches the product code. The device comes from the "device"
 * argument that BaseFragment.onCreate reads, so it is already set when onCreateView binds the
 * views.
 */
package app.device.ui;

import com.zalderen.app.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.devices.DeviceStore;
import scale.device.DeviceDatabase;

public class AddDeviceFragment extends BaseFragment {

    private DeviceStore deviceStore;

    private Button nextButton;

    private TextView nameText;

    private ImageView typeIcon;

    /**
     * Binds the name and icon views and wires the next button. With no device the labels stay as
     * inflated, and a product code other than the four tested leaves the icon as the layout set
     * it.
     */
    private void bindDeviceView(View rootView) {
        this.nameText = rootView.findViewById(R.id.tv_device_name);
        this.typeIcon = rootView.findViewById(R.id.device_icon);
        if (this.device != null) {
            this.nameText.setText(this.device.getModel());
            if (this.device.getProductCode() == 772) {
                this.typeIcon.setImageResource(R.drawable.ic_device_t);
            } else if (this.device.getProductCode() == 773) {
                this.typeIcon.setImageResource(R.drawable.ic_device_w);
            } else if (this.device.getProductCode() == 775) {
                this.typeIcon.setImageResource(R.drawable.ic_device_t);
            } else if (this.device.getProductCode() == 774) {
                this.typeIcon.setImageResource(R.drawable.ic_device_y);
            }
        }
        this.nextButton = rootView.findViewById(R.id.btn_next);
        // The handler reads device when clicked and forwards it with isSendPairCommand set to
        // true, which the next screen's BaseFragment.onCreate copies into sendPairCommand.
        // Navigation type 0 replaces the panel and adds no back-stack entry.
        this.nextButton.setOnClickListener(v -> {
            DeviceDatabase.getInstance().addDevice(AddDeviceFragment.this.device);
            Bundle args = new Bundle();
            args.putSerializable("device", device);
            args.putBoolean("isSendPairCommand", true);
            AddDeviceFragment.this.deviceStore.save(device);
            DeviceDatabase.getInstance().resetCountdown(device.getSerial());
            if (AddDeviceFragment.this.device.getProductCode() == 772) {
                AddDeviceFragment.this.navigator.navigateWithArgs("tag.tab.device.control.t42905.view", 0, false, args);
            } else if (AddDeviceFragment.this.device.getProductCode() == 773) {
                AddDeviceFragment.this.navigator.navigateWithArgs("tag.tab.device.control.w09560.view", 0, false, args);
            } else if (AddDeviceFragment.this.device.getProductCode() == 774) {
                AddDeviceFragment.this.navigator.navigateWithArgs("tag.tab.device.control.yf200.view", 0, false, args);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_device, container, false);
        // A title of -1 makes initHeader show only the back-arrow image. deviceStore is assigned
        // on the next line, before bindDeviceView, so the click handler can save through it.
        this.initHeader(rootView, -1, R.drawable.ic_arrow_back);
        this.deviceStore = DeviceStore.getInstance(this.getContext());
        this.bindDeviceView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
