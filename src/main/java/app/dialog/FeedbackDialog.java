/*
 * Shows the user agreement and privacy policy as styled HTML in a large dialog, with agree and
 * decline check boxes when the dialog is mandatory. onCreate calls initViews, which sizes the
 * window, renders the header and policy text, and wires the boxes to the AgreementListener passed
 * to setListener. The AGREE_PRIVACY_POLICY preference, read through PrefsHelper, decides whether
 * the back key may close the dialog. When the dialog is not mandatory, the boxes are hidden and a
 * tap outside closes it.
 */
package app.dialog;

import com.zalderen.app.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.helper.PrefsHelper;

public class FeedbackDialog extends Dialog {

    private Context context;
    /**
     * When true, the check boxes show and outside taps are ignored; when false, the boxes are
     * hidden and an outside tap closes the dialog.
     */
    private boolean mandatory;
    private AgreementListener listener;
    /**
     * Rebuilt on every initViews call and read once, to fill the policy view.
     */
    private StringBuffer policyText;

    public interface AgreementListener {
        void onAgree();
        void onDecline();
    }

    public FeedbackDialog(Context context, boolean mandatory) {
        super(context, R.style.DialogStyle);
        this.context = context;
        this.mandatory = mandatory;
    }

    /**
     * Stores the agreement flag as true whatever isChecked is, so this method never clears the
     * flag, then closes the dialog.
     */
    private void saveAgreement(CompoundButton buttonView, boolean isChecked) {
        PrefsHelper.putPrefBoolean(context, "AGREE_PRIVACY_POLICY", true);
        dismiss();
    }

    /**
     * Runs on any state change, checked or unchecked, because isChecked is not read. The dialog
     * closes before the listener hears of it, and with no listener set only the dismissal happens.
     */
    private void onDeclineChecked(CompoundButton buttonView, boolean isChecked) {
        dismiss();
        if (listener != null) listener.onDecline();
    }

    /**
     * Tells the listener about any change of the agree box and leaves closing the dialog to the
     * listener.
     */
    private void onAgreeChecked(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) listener.onAgree();
    }

    public void initViews() {
        View v = LayoutInflater.from(context).inflate(R.layout.feedback_dialog, null);
        setContentView(v);

        TextView headerView = v.findViewById(R.id.feedback_text_one);
        TextView policyView = v.findViewById(R.id.feedback_text_two);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // Each side takes 85 percent of the screen in pixels: a 1080 by 2340 screen gives a 918 by
        // 1989 window.
        lp.width = (int) (screenWidth * 0.85);
        lp.height = (int) (screenHeight * 0.85);
        window.setAttributes(lp);
        if (mandatory) {
            setCanceledOnTouchOutside(false);
        } else {
            setCanceledOnTouchOutside(true);
        }

        // The single-argument Html.fromHtml turns the strong, big, small and br tags into styled
        // text.
        headerView.setText(Html.fromHtml("<big><strong>EXAMPLE APPLIANCES INC.</strong></big><br>" +
                "<big><strong>MOBILE APP USER AGREEMENT AND PRIVACY POLICY</strong></big><br>" +
                "<small>LAST UPDATED 4/12/2023</small><br>"));

        // The sections are joined into one HTML string, with headings in strong tags, paragraphs
        // separated by double breaks and a link in the contact section.
        policyText = new StringBuffer();
        policyText.append("<strong>Example Appliances Inc.</strong> (“we” or “us” or “our) operates the Example Home Mobile Application (\"Application\") and respects the privacy of our users " +
                "(singularly, “user” or “you”). This User Agreement and Privacy Policy (the “Policy”) explains how we collect your information when you access the Application and the circumstances" +
                " of your permission request. Please read this Policy carefully. If you do not agree to the terms of this Policy, please do not access the Application.  <br><br>");
        policyText.append("This Policy does not apply to the third-party online/mobile store from which you install the Application which may collect and use data about you. We are not" +
                " responsible for any of the data collected by any such third party.<br><br>");
        policyText.append("<strong>ABOUT COLLECTION OF YOUR INFORMATION</strong><br>" +
                "For this Application, we will not collect your information, except as outlined below. <br><br>");

        policyText.append("<strong>Mobile Device Access</strong><br>" +
                "We may request access or permission to certain features from your mobile device, including your mobile device's Bluetooth® and other features. If the phone system" +
                " version is lower than Android 12, in order for Bluetooth® to work properly, we need to request location information.<br>" +
                "For Android 10 and Android 11 systems, we also need to request the \"ACCESS_BACKGROUND_LOCATION\" permission, to search for Bluetooth® devices." +
                "<br>We will not use information for other purposes. If you wish to change our access or permissions, you may do so in your device’s settings.<br><br>");

        policyText.append("<strong>CONTACT US</strong><br>" +
                "If you have questions or comments about this Policy, please contact us at:<br><br>"+
                "<a href=\"www.appliances.example\">www.appliances.example</a><br><br>" +
                "Example Appliances Inc.<br>" +
                "100 Sample Street, Springfield, ST 00000<br>");
        policyView.setText(Html.fromHtml(policyText.toString()));

        CheckBox agreeBox = v.findViewById(R.id.check_box_agree);
        agreeBox.setOnCheckedChangeListener(this::saveAgreement);

        CheckBox declineBox = v.findViewById(R.id.check_box_decline);
        declineBox.setOnCheckedChangeListener(this::onDeclineChecked);

        agreeBox.setOnCheckedChangeListener(this::onAgreeChecked);

        // GONE rather than INVISIBLE, so the hidden boxes take no space in the layout.
        agreeBox.setVisibility(mandatory? View.VISIBLE : View.GONE);
        declineBox.setVisibility(mandatory? View.VISIBLE : View.GONE);
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        // The back key closes the dialog only once the agreement flag is stored as true, and a
        // missing flag reads as false. Because super is not called, the back key otherwise does
        // nothing.
        if (PrefsHelper.getPrefBoolean(context, "AGREE_PRIVACY_POLICY")){
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
