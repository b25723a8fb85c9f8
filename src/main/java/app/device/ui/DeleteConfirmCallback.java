/*
 * Handles the two buttons of the delete confirmation shown for one device in the device list. On
 * confirm it broadcasts a scan start, dismisses the dialog and removes the device by serial from
 * the store, the helper and the shared database. It then drops the device from the fragment's own
 * list and redraws the adapter. On cancel it only dismisses.
 */
package app.device.ui;

import android.content.Context;
import android.content.Intent;

import app.dialog.ConfirmDialog;
import app.helper.DeviceHelper;
import scale.device.DeviceDatabase;
import scale.device.DeviceInfo;

class DeleteConfirmCallback implements ConfirmDialog.ConfirmDialogListener {
    final DeviceListFragment fragment;
    final ConfirmDialog dialog;
    final DeviceInfo device;

    DeleteConfirmCallback(DeviceListFragment fragment,
                          ConfirmDialog dialog,
                          DeviceInfo device) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.device = device;
    }

    @Override
    public void onConfirm() {
        Context context = this.fragment.getContext();
        if(context != null) {
            context.sendBroadcast(new Intent("start.scan.device.broadcast"));
        }
        this.dialog.dismiss();
        this.fragment.store.deleteByAddress(this.device.getSerial());
        DeviceHelper.removeDevice(this.device.getSerial());
        DeviceDatabase.getInstance().removeDevice(this.device);
        this.fragment.devices.remove(this.device);
        this.fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel() {
        this.dialog.dismiss();
    }
}
