/*
 * Robolectric tests of the Gaming section. They cover launching an installed emulator, downloading
 * a ROM from a genre's grid into a folder under external storage, and downloading a missing
 * emulator as an APK. Each test enters the section through Sections, waits for both rows to load,
 * and then steers with remote keys and dialog buttons.
 */
package com.valsavel.streamgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.valsavel.streamgenie.fragments.GamingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GamingTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Waits for the two rows to load, then presses DOWN to move the focus from the menu onto the
     * first platform tile.
     */
    private void focusFirstPlatform() throws Exception {
        GamingFragment gaming = Sections.enter("Gaming").mGamingFragment;
        assertTrue(Host.waitFor(() -> gaming.mRowList.size() == 2));
        Sections.key(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    @Test
    public void emulatorLaunchesAndAGenresRomIsSavedUnderItsExtractPath() throws Exception {
        // Installing the emulator package makes ENTER launch it rather than prompting for an
        // install.
        Host.install("example.emu.snes", 1);
        focusFirstPlatform();
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Sections.launched("example.emu.snes"));

        // Column 1 of the platform row opens a grid of that genre's ROMs, two of them as served.
        Sections.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.waitFor(() -> Host.find("grid_content") != null && ((GridView) Host.find("grid_content")).getCount() == 2));
        // The group title joins the platform and the genre with a slash.
        assertEquals("SNES/Platform", ((TextView) Host.find("group_title")).getText().toString());
        Sections.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("SNES Platform 2", ((TextView) Host.find("textview_title_title")).getText().toString());
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Sections.waitForMessage("SNES Platform 2 has been downloaded"));
        // The ROM is saved as SNES/SNES Platform 2.zip under external storage and compared with
        // the served zip.
        assertTrue(Sections.sameAsServer(new File(Environment.getExternalStorageDirectory(), "SNES/SNES Platform 2.zip"),
                "www.streamhost.example/site/games/snes/Platform/roms/SNES_Platform_2.zip"));
        // Clearing the recorded outgoing intents removes the first launch, so the check below can
        // only pass on the launch from the dialog's positive button.
        Host.outgoing.clear();
        Host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Sections.launched("example.emu.snes"));
    }

    @Test
    public void theActiveButtonFirstChoosesAPlatformThenRunsIt() throws Exception {
        GamingFragment gaming = Sections.enter("Gaming").mGamingFragment;
        assertTrue(Host.waitFor(() -> gaming.mRowList.size() == 2));
        // The first click chooses a platform; after 100 ms of pumping, the second click tries to
        // run it, and since no emulator is installed it gets the install prompt.
        gaming.mActiveBtn.performClick();
        Host.pump(100);
        gaming.mActiveBtn.performClick();
        assertTrue(Sections.waitForMessage("First we need to install the emulator"));
    }

    @Test
    public void missingEmulatorIsDownloadedAsAnApkForTheInstaller() throws Exception {
        focusFirstPlatform();
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Sections.waitForMessage("First we need to install the emulator"));
        // The positive button starts the emulator download, which is saved to Downloads as
        // app.apk.
        Host.button(AlertDialog.BUTTON_POSITIVE);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertTrue(Host.waitFor(() -> Sections.installerGot(apk, "www.streamhost.example/site/games/emulators/snes.apk")));
    }
}
