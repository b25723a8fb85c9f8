/*
 * Shows settings for one device: its model name, icon and editable alias, plus buttons to open its
 * controls, save the alias, open a support page, toggle an expand arrow and remove it.
 * onCreateView binds the views and registers a receiver so that a "save.location.msg.action"
 * broadcast saves the alias the same way the save button does; onDestroyView unregisters it.
 * saveName writes a changed alias to the store and the device object, then posts a handler message
 * that shows a saved hint and hides it two seconds later. A confirmed removal deletes the device
 * everywhere and returns to the device list.
 */
package app.device.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import android.widget.TextView;

import app.devices.DeviceStore;
import app.dialog.ConfirmDialog;
import app.helper.DeviceHelper;
import scale.device.DeviceDatabase;

import com.zalderen.app.R;

public class DeviceSettingsFragment extends BaseFragment implements View.OnClickListener {
    private ImageButton expandButton;
    private ImageButton controlButton;
    private EditText nameEdit;
    private Button saveButton;
    private Button supportButton;
    private Button deleteButton;
    private TextView deviceNameText,savedHint;
    private ImageView deviceIcon;
    private DeviceStore store;
    /**
     * These values only need to differ from each other; the state just chooses which arrow icon is
     * shown.
     */
    private final int STATE_EXPANDED = 122121;
    private final int STATE_COLLAPSED = 122122;
    private int expandState = STATE_COLLAPSED;
    /**
     * Message codes for the handler below, one to show the saved hint and one to hide it.
     */
    private final int MSG_SHOW_SAVED = 122123;
    private final int MSG_HIDE_SAVED = 122124;
    private BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so the switch has one case.
            switch (intent.getAction()) {
                case "save.location.msg.action":
                    saveName();
                    break;
            }
        }
    };

    /**
     * Built during field initialisation with the no-argument constructor, so it uses the looper of
     * the thread that creates the fragment; the handler changes views, which needs the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_SHOW_SAVED:
                    savedHint.setVisibility(View.VISIBLE);
                    // Every show schedules its own hide. Saves at 0 s and 1.5 s leave the hint
                    // hidden at 2 s by the first hide message.
                    this.sendEmptyMessageDelayed(MSG_HIDE_SAVED, 2000);
                    break;

                case MSG_HIDE_SAVED:
                    savedHint.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void bindViews(View view) {

        expandButton = view.findViewById(R.id.ib_expand);
        controlButton = view.findViewById(R.id.ib_control); //control
        nameEdit = view.findViewById(R.id.et_device_name); //edittext name
        saveButton = view.findViewById(R.id.btn_save); //save
        supportButton = view.findViewById(R.id.btn_support); //support
        deleteButton = view.findViewById(R.id.btn_remove); //remove
        deviceNameText =  view.findViewById(R.id.tv_device_name); //nameText
        deviceIcon = view.findViewById(R.id.device_icon);
        savedHint = view.findViewById(R.id.tv_hint_saved);

        // With no device the views keep their layout defaults, but the click listeners are still
        // set.
        if (device != null) {
            deviceNameText.setText(device.getModel());
            // Codes 772 and 775 also hide the expand button and its label.
            if (device.getProductCode() == 772 || device.getProductCode() == 775) {
                deviceIcon.setImageResource(R.drawable.ic_device_t);
                expandButton.setVisibility(View.GONE);
                view.findViewById(R.id.tv_expand).setVisibility(View.GONE);
            } else if (device.getProductCode() == 773) {
                deviceIcon.setImageResource(R.drawable.ic_device_w);
            } else if (device.getProductCode() == 774) {
                deviceIcon.setImageResource(R.drawable.ic_device_y);
            }


            nameEdit.setText(device.getAlias());
        }

        nameEdit.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        controlButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_settings, container, false);

        store = DeviceStore.getInstance(getContext());

        initHeader(view, R.string.header_settings, -1);

        bindViews(view);

        // From API 26 the flags overload is used with RECEIVER_EXPORTED; older versions only have
        // the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            getActivity().registerReceiver(saveReceiver, new IntentFilter("save.location.msg.action"), Context.RECEIVER_EXPORTED);
        } else {
            getActivity().registerReceiver(saveReceiver, new IntentFilter("save.location.msg.action"));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(saveReceiver);

    }

    private void saveName() {
        Editable editable = nameEdit.getText();
        // The cursor is hidden whether or not a save happens; tapping the field shows it again.
        nameEdit.setCursorVisible(false);
        if (editable == null || device == null) {
            return;
        }

        // Surrounding spaces are trimmed, so "  Kitchen " is saved as "Kitchen". An unchanged
        // alias returns early with no write and no hint.
        String name = editable.toString().trim();

        if(name.equals(device.getAlias())) return;

        // The store is keyed by the device serial; the in-memory device is updated only after this
        // write.
        store.updateLocation(device.getSerial(), name);//update db

        device.setAlias(name);
        handler.sendEmptyMessage(MSG_SHOW_SAVED);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.et_device_name:
                nameEdit.setCursorVisible(true);
                break;

            case R.id.ib_control:

                if (device != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", device);
                    // Same routing as the device list: 772, 773 and 774 each open their own
                    // control screen, and other codes do nothing.
                    if (device.getProductCode() == 772) {
                        navigator.navigateWithArgs("tag.tab.device.control.t42905.view", 0, false, bundle);
                    } else if (device.getProductCode() == 773){
                        navigator.navigateWithArgs("tag.tab.device.control.w09560.view", 0, false, bundle);
                    } else if (device.getProductCode() == 774){
                        navigator.navigateWithArgs("tag.tab.device.control.yf200.view", 0, false, bundle);
                    }
                }
                break;

            case R.id.btn_save:
                saveName();
                break;

            case R.id.btn_support:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.vendor.example/hc/en-us/requests/new?ticket_form_id=360001644591"));
                startActivity(intent);
                break;

            case R.id.ib_expand:
                // Toggling only flips expandState and the arrow icon.
                if (expandState == STATE_COLLAPSED) {
                    expandState = STATE_EXPANDED;
                    expandButton.setBackgroundResource(R.drawable.ic_expand_less);
                } else {
                    expandState = STATE_COLLAPSED;
                    expandButton.setBackgroundResource(R.drawable.ic_expand_more);
                }
                break;

            case R.id.btn_remove:
                ConfirmDialog dialog = new ConfirmDialog(getContext(),
                        getString(R.string.ask),
                        getString(R.string.device_delete),
                        getString(R.string.no));
                // The anonymous listener captures dialog, which Java allows because the local is
                // never reassigned.
                dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        Context context = DeviceSettingsFragment.this.getContext();
                        if(context != null) {
                            context.sendBroadcast(new Intent("start.scan.device.broadcast"));
                        }
                        dialog.dismiss();
                        store.deleteByAddress(device.getSerial());

                        DeviceHelper.removeDevice(device.getSerial());

                        //delete from list
                        DeviceDatabase.getInstance().removeDevice(device);
                        // The device no longer exists, so the screen goes back to the device list.
                        navigator.navigate("tag.tab.device.list.view", 0, false);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                });
                dialog.show();
                break;
        }
    }
}
