/*
 * Checks a first start with the privacy policy not yet agreed, no Bluetooth permissions and the
 * adapter on. Once the splash has run out, the feedback (privacy) dialog is showing and all three
 * tabs are laid out behind it.
 */
package com.zalderen.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import app.dialog.FeedbackDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunShowsPrivacyDialogAfterSplashAndTheTabs() throws Exception {
        // The flags mean policy not agreed, permissions not granted and adapter on. start also
        // idles the main looper for 3000 ms.
        ZalderenMainActivity activity = AppTestSupport.start(false, false, true).get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FeedbackDialog);
        assertTrue(dialog.isShowing());
        assertNotNull(activity.findViewById(R.id.tab_step));
        assertNotNull(activity.findViewById(R.id.tab_device));
        assertNotNull(activity.findViewById(R.id.tab_info));
    }
}
