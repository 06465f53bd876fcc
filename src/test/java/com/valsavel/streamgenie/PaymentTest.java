/*
 * Walks the IPTV subscription dialog reached from the home banner: which plans show, the free
 * trial request and the card payment. The single test reopens the dialog between steps so each
 * form starts fresh, and reads each outcome from the latest toast, because the refusals come back
 * as toasts rather than as dialogs.
 */
package com.valsavel.streamgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valsavel.streamgenie.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The IPTV subscription dialog from the IPTV banner: the free trial request and the card payment (J19). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** ENTER runs the banner once DOWN has chosen it; the banner stays chosen after it ran. */
    private void openPlans() throws Exception {
        Host.key(KeyEvent.KEYCODE_ENTER, false);
        // The plan buttons are built after the dialog opens, so the wait is for the first of them
        // to exist.
        assertTrue(Host.waitFor(() -> Host.find("plan_2") != null));
        assertEquals("Subscribe to IPTV", ((TextView) Host.find("textview_title")).getText().toString());
    }

    private void type(String id, String text) {
        ((TextView) Host.find(id)).setText(text);
    }

    private void toast(String text) throws Exception {
        // Waits for the latest toast to match exactly; an earlier toast with different text does
        // not count.
        assertTrue(Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void bannerOffersThePlansAndTrialAndCardBothEndRefusedUnpaid() throws Exception {
        main = Host.launch(MainActivity.class);
        // Seven banner actions must be loaded, and the fourth must be 1, before the banner is
        // moved to.
        assertTrue(Host.waitFor(() -> main.mBannerActionList.size() == 7 && main.mBannerActionList.get(3) == 1));
        for (int i = 0; i < 2; i++) {
            // Each RIGHT is followed by a pause one animation long plus a margin, so the next
            // press is not lost mid-slide.
            Host.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
            Host.pump(Utils.AnimationDuration + 100);
        }
        // The result is not asserted; this only gives a loading dialog time to close before DOWN.
        Host.waitFor(() -> Host.dialog() == null);
        Host.key(KeyEvent.KEYCODE_DPAD_DOWN, false);
        openPlans();
        assertEquals("30 days - Only: $19.99", ((TextView) Host.find("plan_30")).getText().toString());
        // Only some plans show: the 30-day plan with its price, while the 90-day one is hidden.
        assertEquals(View.GONE, Host.find("plan_90").getVisibility());

        Host.find("plan_2").performClick();
        assertTrue(Host.waitFor(() -> Host.find("trial_request_button") != null));
        Host.find("trial_request_button").performClick();
        // Without a stored email the trial request stops at asking for one.
        toast("Please enter your valid email");

        // The email is stored in the preferences and the dialog is reopened so the trial form
        // fills it in.
        Host.app().getSharedPreferences("MyPrefsFile13", 0).edit().putString("Email", "viewer@example.com").apply();
        Host.dialog().dismiss();
        openPlans();
        Host.find("plan_2").performClick();
        assertTrue(Host.waitFor(() -> Host.find("trial_request_button") != null));
        assertEquals("viewer@example.com", ((TextView) Host.find("trial_email_edittext")).getText().toString());
        Host.find("trial_request_button").performClick();
        // The stub service refuses a trial for that email, and the refusal names it.
        toast("No free trial is available for viewer@example.com");

        Host.dialog().dismiss();
        openPlans();
        Host.find("plan_365").performClick();
        assertNotNull(Host.find("number"));
        assertEquals("viewer@example.com", ((TextView) Host.find("email")).getText().toString());
        // The first number differs from the one later accepted only in its last digit and is
        // refused as invalid; the corrected number reaches the billing service, which answers
        // unpaid.
        type("number", "4242424242424241");
        type("edittext_date", "12/40");
        type("cvc", "123");
        Host.find("save").performClick();
        toast("The card number that you entered is invalid");
        type("number", "4242424242424242");
        Host.find("save").performClick();
        toast("Payment not taken: the billing service answered unpaid.");
    }
}
