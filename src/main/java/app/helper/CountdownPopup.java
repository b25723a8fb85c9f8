/*
 * Shows one countdown popup at a time through a lazily created singleton. show builds a
 * PopupWindow with a title, an OK button and a seconds label, then starts a Timer. The timer
 * thread changes the countdown and posts messages to the handler, which updates the label or
 * dismisses the popup on the handler's thread. Dismissing the popup runs onDismissed, which
 * cancels the timer.
 */
package app.helper;

import com.zalderen.app.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownPopup {

    private static CountdownPopup instance;
    private PopupWindow popupWindow;
    private TextView countdownView;
    private Timer timer;
    private int countdown;

    /**
     * Created along with the instance, so it binds to the Looper of the thread that first calls
     * getInstance, and that thread must have a Looper. Message 1 refreshes the label and message 2
     * dismisses the popup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1://update countdown
                    countdownView.setText(countdown + "s");
                    break;
                case 2://stop countdown, dismiss popup
                    popupWindow.dismiss();
                    break;
            }
        }
    };

    private CountdownPopup(){
    }

    /**
     * Synchronized because both the timer thread and the UI thread call it. Clearing the field
     * makes a second call do nothing.
     */
    private synchronized void cancelTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Double-checked locking makes only one instance even if two threads pass the first null check
     * together.
     */
    public static CountdownPopup getInstance(){
        if (instance == null){
            synchronized (CountdownPopup.class){
                if (instance == null){
                    instance = new CountdownPopup();
                }
            }
        }
        return instance;
    }

    private void dismissPopup(View view){
        popupWindow.dismiss();
    }

    private void onDismissed(){
        cancelTimer();
    }

    public void dismiss(){
        // Once the popup is closed, onDismissed has already cancelled its timer, so nothing is
        // left to stop.
        if (popupWindow != null && popupWindow.isShowing()){
            cancelTimer();
            popupWindow.dismiss();
        }
    }

    /**
     * Does nothing when rootView is null. Each call closes a popup still showing and builds a new
     * PopupWindow and Timer in place of the previous ones.
     */
    public void show(Context context, View rootView, String title, int countdownValue){
        if (rootView == null) return;
        dismiss();

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // A 1080-pixel-wide screen gives a popup 756 pixels wide and 453 pixels tall, at 0.6 of
        // the width.
        int popupWidth = (int) (screenWidth * 0.7d);
        countdown = countdownValue;

        popupWindow = new PopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.common_one_button_popup, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupWindow.setWidth(popupWidth);
        popupWindow.setHeight((int) (popupWidth * 0.6d));
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView titleView = view.findViewById(R.id.common_confirm_popup_title);
        Button okButton = view.findViewById(R.id.common_one_button_popup_confirm_button);
        countdownView = view.findViewById(R.id.common_one_button_countdown);
        titleView.setText(title);
        countdownView.setText(countdown+"s");
        okButton.setOnClickListener(this::dismissPopup);
        popupWindow.setOnDismissListener(this::onDismissed);
        timer = new Timer();
        // The first tick comes after one second and the rest follow every second. With a start
        // value of 3, the label reads 2, 1 and 0 on the first three ticks and the fourth tick
        // dismisses the popup, about four seconds after it appeared. A start value of 0 closes it
        // after one second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (countdown == 0){//stop timer
                    //dismiss popup
                    handler.sendEmptyMessage(2);
                    cancelTimer();
                }else {//update countdown
                    countdown--;
                    handler.sendEmptyMessage(1);
                }
            }
        }, 1000, 1000);
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

}
