/*
 * Shows a message with one button in a dialog 70 percent of the screen wide and reports the tap
 * through Callback. onCreate builds the views from the stored texts by calling initViews. The
 * button does not close the dialog, so the callback has to dismiss it if that is wanted.
 * setCallback must be called before the button can be tapped.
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

public class SingleButtonDialog extends Dialog {

    private Context context;
    private Callback listener;
    private String message;
    private String buttonText;

    public interface Callback {
        void onConfirm();
    }

    public SingleButtonDialog(Context context, String message, String buttonText) {
        super(context, R.style.DialogStyle);
        this.context = context;
        this.message = message;
        this.buttonText = buttonText;
    }

    public void initViews() {
        // Uses the same view ids as the two-button dialog, inside the device_dialog layout.
        View v = LayoutInflater.from(context).inflate(R.layout.device_dialog, null);
        setContentView(v);

        TextView messageView = v.findViewById(R.id.common_confirm_popup_title);
        Button pos_btn = v.findViewById(R.id.common_one_button_popup_confirm_button);
        messageView.setText(message);
        pos_btn.setText(buttonText);
        pos_btn.setOnClickListener(new ButtonClickListener());

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        lp.width = (int) (screenWidth * 0.7);
        // Outside taps do nothing, but the default back-key handling can still cancel the dialog
        // without the callback running.
        setCanceledOnTouchOutside(false);
        window.setAttributes(lp);
    }

    public void setCallback(Callback listener) {
        this.listener = listener;
    }

    private class ButtonClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the confirm id is handled, and a tap before a callback is set throws
            // NullPointerException.
            switch (v.getId()) {
                case R.id.common_one_button_popup_confirm_button:
                    listener.onConfirm();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

}
