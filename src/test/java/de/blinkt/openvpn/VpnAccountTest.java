package de.blinkt.openvpn;

import static de.blinkt.openvpn.VpnScreenTest.click;
import static de.blinkt.openvpn.VpnScreenTest.openScreen;
import static de.blinkt.openvpn.VpnScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.valsavel.streamgenie.Host;
import com.valsavel.streamgenie.fragments.SettingsFragment;
import com.valsavel.streamgenie.utils.Utils;

import de.blinkt.openvpn.activities.CustomizedVPNMainActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J23: the VPN account of a device that has none, against the stub server; payment forms end unpaid. */
@RunWith(RobolectricTestRunner.class)
public class VpnAccountTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Utils.DeviceID = Host.DEVICE_ID; // as the start gate leaves them
        Host.app().getSharedPreferences("MyPrefsFile13", 0).edit().putString("Email", "viewer@mail.test").commit();
        new SettingsFragment();
        CustomizedVPNMainActivity.VPN_STRIPE_PUBLISHABLE_KEY = "pk_test_standin"; // past the empty-key check
    }

    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewLoginCancelAndWebPaymentPageForADeviceWithoutAccount() throws Exception {
        openScreen();
        click("btn_view_login");
        assertTrue(Host.waitFor(() -> Host.dialog() instanceof AlertDialog));
        assertEquals("No VPN account exists for viewer@mail.test.",
                ((TextView) Host.dialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        click("btn_cancel");
        assertTrue(Host.waitFor(() -> toast("You don't have subscription for VPN")));

        CustomizedVPNMainActivity.PAY_MODE = "paypal";
        click("btn_get_login");
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.pump(100);
        String url = shadowOf((WebView) Host.find("web_view")).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.service.example/DeviceID/DeviceIDStreamgenieV5/chargeVPN.html?"));
        assertTrue(url, url.contains("&DeviceId=" + Host.DEVICE_ID + "&"));
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Device " + Host.DEVICE_ID));
        }
    }

    @Test
    public void cardFormRefusesBadNumberDateAndEmailAndAValidCardEndsUnpaid() throws Exception {
        openScreen();
        click("btn_get_login");
        assertEquals("viewer@mail.test", ((TextView) Host.find("email")).getText().toString());
        String future = "12/" + (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100;
        type("number", "4242424242424241");
        type("edittext_date", future);
        type("cvc", "123");
        click("save");
        assertTrue(toast("The card number that you entered is invalid"));
        type("number", "4242 4242 4242 4242");
        type("edittext_date", "01/20");
        click("save");
        assertTrue(toast("The expiration date that you entered is invalid"));
        type("edittext_date", future);
        type("email", "viewer@mail");
        click("save");
        assertTrue(toast("The Email address that you entered is invalid"));
        type("email", "viewer@mail.test");
        click("save");
        assertTrue(toast("Payment not taken: the billing service answered unpaid."));
        assertTrue(Host.find("save").isShown());
        click("btn_cancel");
        Host.stack.get(0).pause().stop().restart().resume(); // the screen leaves the foreground and comes back
        Host.pump(100);
        assertNull(Host.dialog()); // the cancelled form stays gone
    }
}
