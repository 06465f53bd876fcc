package com.valsavel.streamgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartGateTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void introLeadsThroughTheGateToTheAccessPageWhichKeepsPollingUnpaid() throws Exception {
        Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        assertTrue(Host.waitFor(() -> Host.current() instanceof PreScreenActivity && Host.dialog() != null));
        assertEquals(Host.DEVICE_ID, com.valsavel.streamgenie.utils.Utils.DeviceID);

        ((EditText) Host.find("email")).setText("not-an-address");
        Host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please enter your valid email", ShadowToast.getTextOfLatestToast());
        ((EditText) Host.find("email")).setText("viewer@example.com");
        Host.button(AlertDialog.BUTTON_POSITIVE);

        assertTrue(Host.waitFor(() -> Host.current() instanceof PaymentPaypalActivity));
        assertEquals("viewer@example.com", Host.app().getSharedPreferences("MyPrefsFile13", 0).getString("Email", ""));
        Host.pump(2500);
        assertTrue(Host.current() instanceof PaymentPaypalActivity);
        ((PaymentPaypalActivity) Host.current()).isContinueCheck = false;
    }
}
