package de.blinkt.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.valsavel.streamgenie.Host;
import com.valsavel.streamgenie.fragments.SettingsFragment;

import de.blinkt.openvpn.activities.CustomizedVPNMainActivity;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J22: the VPN screen as the Settings tile opens it, with the bundled client_ovpn profile and the tunnel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VpnScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        new SettingsFragment(); // sets the screen's configuration, as before the tile opens it
    }

    static void openScreen() throws Exception {
        Host.launch(new Intent(Host.app(), CustomizedVPNMainActivity.class));
    }

    static String text(String id) {
        return ((TextView) Host.find(id)).getText().toString();
    }

    static void type(String id, String text) {
        ((TextView) Host.find(id)).setText(text);
    }

    static void click(String id) throws Exception {
        Host.find(id).performClick();
        Host.pump(100);
    }

    @Test
    public void importedProfileConnectsWithLoginCountsBytesAndIsFoundAgainAfterRestart() throws Exception {
        openScreen();
        assertTrue(Host.waitFor(() -> ProfileManager.getInstance(Host.app()).profiles.size() == 1));
        VpnProfile profile = ProfileManager.getInstance(Host.app()).profiles.values().iterator().next();
        assertEquals("vpn.service.example", profile.mServerName);
        assertTrue(profile.mCaFilename.startsWith(VpnProfile.DISPLAYNAME_TAG + "ca.crt" + VpnProfile.INLINE_TAG + "-----BEGIN CERTIFICATE"));
        assertTrue(profile.mClientKeyFilename.startsWith(VpnProfile.INLINE_TAG + "-----BEGIN PRIVATE KEY"));

        click("imgbtn_connect");
        assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast());
        type("edittext_username", "alice");
        click("imgbtn_connect");
        assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
        type("edittext_password", "s3cret");
        click("checkbox_rememeber");
        click("imgbtn_connect");
        assertTrue(Host.waitFor(() -> text("txtview_status").equals("Connected")));
        assertTrue(Host.waitFor(() -> text("textview_speed").startsWith("↓1.5 KiB")));

        Host.key(KeyEvent.KEYCODE_BACK, false);
        openScreen();
        assertEquals("alice", text("edittext_username"));
        assertEquals("s3cret", text("edittext_password"));
        assertTrue(((Checkable) Host.find("checkbox_rememeber")).isChecked());
        assertEquals("Connected", text("txtview_status"));
        assertTrue(Host.waitFor(() -> text("textview_speed").startsWith("↓3.0 KiB")));
        click("imgbtn_connect");
        assertTrue(Host.waitFor(() -> text("txtview_status").equals("Disconnected")));
        assertFalse(VpnStatus.isVPNActive());
        // a new connection counts from zero: its first speed is that of its own first bytes
        click("imgbtn_connect");
        assertTrue(Host.waitFor(() -> text("textview_speed").startsWith("↓1.5 KiB")));
        assertEquals("↓1.5 KiB 6.1 kbit/s ↑640 B 2.6 kbit/s", text("textview_speed"));
        click("imgbtn_connect");
        assertTrue(Host.waitFor(() -> text("txtview_status").equals("Disconnected")));

        click("imgbtn_settings");
        assertEquals(View.GONE, Host.find("relativelayout_container").getVisibility());
        assertTrue(((TextView) ((android.view.ViewGroup) Host.find("framelayout_container")).getChildAt(0)).getText()
                .toString().contains("StreamGenie_VPN  vpn.service.example:1194 udp"));
        Host.key(KeyEvent.KEYCODE_BACK, false);
        assertEquals(View.VISIBLE, Host.find("relativelayout_container").getVisibility());
    }
}
