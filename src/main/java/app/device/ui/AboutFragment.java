/*
 * Shows the about screen: inflates the layout, sets the header, shows the app's version name, and
 * sends taps on five rows to the phone dialer, web pages or a feedback dialog. onCreateView calls
 * bindViews, which looks up the rows, fills the version label from getAppVersion and registers the
 * fragment as the shared click listener. onClick then picks the action by view id. The
 * feedbackDialog field keeps the last dialog so a later tap can close it before opening a new one.
 */
package app.device.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.FeedbackDialog;

import com.zalderen.app.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    public interface AboutListener{
        void onShowAnimation();
    }

    private FeedbackDialog feedbackDialog;
    private RelativeLayout setupGuideLayout;
    private TextView callButton;
    private TextView contactButton;
    private TextView helpButton;
    private TextView feedbackButton;
    private TextView versionText;

    private void bindViews(View view) {
        callButton = view.findViewById(R.id.fl_call);
        contactButton = view.findViewById(R.id.fl_contact_manufacturer);
        helpButton = view.findViewById(R.id.fl_help_center);
        setupGuideLayout = view.findViewById(R.id.ll_setup_guide);
        feedbackButton = view.findViewById(R.id.fl_send_feedback);
        versionText = view.findViewById(R.id.tv_version);
        // When getAppVersion returns null, string concatenation shows the version label followed
        // by the text null.
        String version = getAppVersion(getContext());
        versionText.setText(getString(R.string.version) + version);

        callButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        setupGuideLayout.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
    }

    /**
     * Looks up this app's own package with flags 0 and returns its versionName. If the lookup
     * throws NameNotFoundException, the stack trace is printed and null is returned.
     */
    public String getAppVersion(Context context) {
        String version = null;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    @Override
    public void onClick(View v) {
        // All five rows share this listener, so the view id picks the action; ids with no case do
        // nothing.
        switch (v.getId()) {
            case R.id.fl_call:
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100000"));
                startActivity(intentCall);
                break;

            case R.id.fl_contact_manufacturer:
                // ACTION_VIEW on a web URI lets the system choose an app that can open the page.
                Intent intentContactManufacturer = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/pages/contact"));
                startActivity(intentContactManufacturer);
                break;

            case R.id.fl_help_center:
                Intent intentHelpCenter = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.vendor.example/hc/en-us"));
                startActivity(intentHelpCenter);
                break;

            case R.id.ll_setup_guide:
                Intent intentSetupGuide = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.vendor.example/hc/en-us/articles/360059102591-How-to-setup-a-fan-for-Bluetooth"));
                startActivity(intentSetupGuide);
                break;

            case R.id.fl_send_feedback:
                // A dialog left open by an earlier tap is closed first, so at most one feedback
                // dialog from this fragment is on screen; a new one is then always built.
                if (feedbackDialog != null && feedbackDialog.isShowing()) {
                    feedbackDialog.dismiss();
                }
                feedbackDialog = new FeedbackDialog(getContext(), false);
                feedbackDialog.show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        initHeader(view, R.string.header_about, -1);
        // bindViews must run after inflation because it looks up every row in the inflated view
        // tree.
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
