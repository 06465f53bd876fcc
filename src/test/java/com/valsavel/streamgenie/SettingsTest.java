/*
 * Drives the settings section with remote keys and checks where each tile leads: three tiles hand
 * a system settings intent out of the app, one opens an in-app grid screen and one opens the VPN
 * screen. setUp resets the host, plants a placeholder device id on the VPN screen's class, enters
 * the section and presses DOWN once before every test. Tiles are reached by counted DPAD presses,
 * so the tests depend on the tile order the section lays out.
 */
package com.valsavel.streamgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valsavel.streamgenie.fragments.SettingsFragment;
import com.valsavel.streamgenie.utils.Utils;

import de.blinkt.openvpn.activities.CustomizedVPNMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsFragment settings;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // The final assertion of eachTileOpensItsScreen passes only if opening the VPN screen
        // overwrites this placeholder with Utils.DeviceID.
        CustomizedVPNMainActivity.DeviceID = "stale";
        settings = Sections.enter("Settings").mSettingsFragment;
        // After this press the VPN tile shows its vpnover drawable, which the first test takes as
        // position 0.
        Sections.key(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    /**
     * Sends the key the given number of times; a count of 0 sends nothing.
     */
    private void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++)
            Sections.key(keyCode);
    }

    private String lastAction() {
        return Sections.lastOutgoing().getAction();
    }

    /**
     * Positions trace as 0 VPN, 1 wireless, 3 application settings, 4 settings, then LEFT 2 gives
     * 2 for the grid screen and LEFT 2 more returns to 0 for VPN.
     */
    @Test
    public void eachTileOpensItsScreen() throws Exception {
        assertEquals(R.drawable.vpnover, shadowOf(settings.mImgVPN.getDrawable()).getCreatedFromResId());
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        // Moving right swaps the VPN tile back to its plain vpn drawable, showing focus has left
        // it.
        assertEquals(R.drawable.vpn, shadowOf(settings.mImgVPN.getDrawable()).getCreatedFromResId());
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, lastAction());
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, lastAction());
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertEquals(Settings.ACTION_SETTINGS, lastAction());

        press(KeyEvent.KEYCODE_DPAD_LEFT, 2);
        Sections.key(KeyEvent.KEYCODE_ENTER);
        // The screen opens asynchronously, so the test polls until grid_content exists and is
        // shown, not merely present.
        assertTrue(Host.waitFor(() -> Host.find("grid_content") != null && Host.find("grid_content").isShown()));
        Sections.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, settings.mLayoutContainer.getVisibility());

        press(KeyEvent.KEYCODE_DPAD_LEFT, 2);
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.waitFor(() -> Host.current() instanceof CustomizedVPNMainActivity));
        assertEquals(Utils.DeviceID, CustomizedVPNMainActivity.DeviceID);
    }

    @Test
    public void installedAppsAreListedAndOneLaunches() throws Exception {
        // A label built with Html.fromHtml is a styled CharSequence rather than a plain String,
        // and the listing must still handle it.
        Host.install("example.app.musicbox", 1);
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo("example.app.musicbox")
                .applicationInfo.nonLocalizedLabel = Html.fromHtml("<b>Music</b> Box"); // a styled label
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.waitFor(() -> Host.find("grid_content") != null));
        GridView grid = (GridView) Host.find("grid_content");
        assertEquals(2, grid.getCount()); // this app and the one installed
        Sections.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The description for the cell reached by one RIGHT press starts with the installed
        // package's name.
        assertTrue(((TextView) Host.find("textview_title_description")).getText().toString().startsWith("Package: example.app.musicbox"));
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Sections.launched("example.app.musicbox"));
    }
}
