/*
 * Shows a two-button confirmation dialog with a message and caller-chosen button labels, and
 * reports the tapped button through ConfirmDialogListener. The constructor only stores the texts.
 * The views are built in initViews, which onCreate calls when the dialog is first shown. Neither
 * button closes the dialog, so the listener decides whether to dismiss it. setListener has to be
 * called before a button can be tapped.
 */
package app.dialog;

import com.zalderen.app.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {

    private Context context;
    private ConfirmDialogListener listener;
    private String message, positiveText, negativeText;

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    private class TwoButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both buttons get their own instance of this listener class and are told apart by
                // view id. A tap before a listener is set throws NullPointerException.
                case R.id.common_two_button_popup_cancel_button://cancel
                    listener.onCancel();
                    break;
                case R.id.common_one_button_popup_confirm_button://OK
                    listener.onConfirm();
                    break;
            }
        }
    }

    public ConfirmDialog(Context context, String message, String positiveText, String negativeText) {
        super(context, R.style.DialogStyle);
        this.context = context;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void initViews() {
        View v = LayoutInflater.from(context).inflate(R.layout.common_confirm_popup, null);
        setContentView(v);

        TextView titleView = v.findViewById(R.id.common_confirm_popup_title);
        Button pos_btn = v.findViewById(R.id.common_one_button_popup_confirm_button);
        Button neg_btn = v.findViewById(R.id.common_two_button_popup_cancel_button);
        titleView.setText(message);
        pos_btn.setText(positiveText);
        neg_btn.setText(negativeText);
        pos_btn.setOnClickListener(new TwoButtonClickListener());
        neg_btn.setOnClickListener(new TwoButtonClickListener());

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // The width is 70 percent of the screen width in pixels, truncated: a 1080-pixel-wide
        // screen gives 756.
        lp.width = (int) (screenWidth * 0.7);
        window.setAttributes(lp);
        // Taps outside are ignored, but the default back-key handling can still cancel the dialog,
        // and then neither callback runs.
        setCanceledOnTouchOutside(false);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
