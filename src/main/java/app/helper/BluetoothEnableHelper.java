/*
 * Asks the user whether to turn Bluetooth on, through a single ConfirmDialog held in a static
 * field, and enables the adapter if they confirm. A call made while that dialog is showing returns
 * at once.
 */
package app.helper;

import com.zalderen.app.R;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.dialog.ConfirmDialog;

public abstract class BluetoothEnableHelper {

    private static ConfirmDialog dialog;

    public static void showBluetoothDialog(Context context, final BluetoothAdapter adapter) {
        if (dialog != null && dialog.isShowing()) return;

        dialog = new ConfirmDialog(context,
                context.getString(R.string.notification_title),
                context.getString(R.string.open_bluetooth),
                context.getString(R.string.cancel));
        // The field lets go of the dialog, and with it the activity, once it closes.
        dialog.setOnDismissListener(d -> {
            // Comparing with d stops an older dialog that closes late from clearing the reference
            // to a newer one.
            if (dialog == d) dialog = null;
        });
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // enable bluetooth
                if (!adapter.isEnabled()) {
                    // Enabling needs a Bluetooth permission. Without it the call throws
                    // SecurityException, which is only printed.
                    try {
                        adapter.enable();
                    } catch (SecurityException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
