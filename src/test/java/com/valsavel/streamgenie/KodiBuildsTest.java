/*
 * Runs the Kodi Builds section from the menu bar against the stub server and a faked installed
 * player package. Each test enters the section, waits for its two rows and chooses the first
 * build, then follows the dialogs: install of the build over an up-to-date player, download of the
 * player's APK when none is installed, or an uninstall offer when the installed version is older.
 * Results are checked on the player's files under external storage, the app's preferences and
 * record file, and the intents the app sent.
 */
package com.valsavel.streamgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.valsavel.streamgenie.fragments.KodiBuildsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class KodiBuildsTest {

    /**
     * Fake external storage where the player's home folder and the downloads are checked.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    private final File kodiHome = new File(ext, "Android/data/org.xbmc.kodi/files/.kodi");

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private void chooseFirstBuild() throws Exception {
        // DOWN moves from the menu bar to the first row's first build and ENTER chooses it, once
        // both rows are loaded.
        KodiBuildsFragment kodi = Sections.enter("Kodi Builds").mKodiFragment;
        assertTrue(Host.waitFor(() -> kodi.mRowList.size() == 2));
        Sections.key(KeyEvent.KEYCODE_DPAD_DOWN);
        Sections.key(KeyEvent.KEYCODE_ENTER);
    }

    @Test
    public void buildReplacesKodisAddonsAndUserdataThenKodiLaunches() throws Exception {
        // Version 2 counts as current here, while version 1 draws the update offer in the last
        // test.
        Host.install("org.xbmc.kodi", 2);
        File staleAddon = new File(kodiHome, "addons/plugin.video.old/addon.xml");
        File kept = new File(kodiHome, "temp/kodi.log");
        // Stale files go in the addons and userdata folders, which the build replaces, and in
        // temp, which it must leave alone.
        for (File f : new File[]{staleAddon, new File(kodiHome, "userdata/old.xml"), kept}) {
            f.getParentFile().mkdirs();
            Files.writeString(f.toPath(), "old");
        }
        chooseFirstBuild();
        // Three dialogs in order: the not-installed notice, the disclaimer, then the success
        // message, each confirmed with the positive button.
        assertTrue(Sections.waitForMessage("Genie Build is not currently installed"));
        Host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Sections.waitForMessage("General disclaimer"));
        Host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Sections.waitForMessage("Build successfully installed"));

        assertEquals("<addon id=\"plugin.video.genie\"/>\n", Files.readString(new File(kodiHome, "addons/plugin.video.genie/addon.xml").toPath()));
        assertEquals("<settings build=\"genie\"/>\n", Files.readString(new File(kodiHome, "userdata/guisettings.xml").toPath()));
        // The old addon and userdata file are removed, not merged with the build's contents.
        assertFalse(staleAddon.exists() || new File(kodiHome, "userdata/old.xml").exists());
        assertTrue(kept.exists());
        assertTrue(new File(kodiHome, "media/Splash.png").length() > 0);
        assertTrue(Files.readString(new File(kodiHome, "userdata/RssFeeds.xml").toPath())
                .contains("<feed updateinterval=\"30\">http://www.mediabuilds.example/genie/V5/kodi/feed.xml</feed>"));
        // The installed build's title is saved in the build preferences and its whole catalogue
        // line is written to the app's record file.
        assertEquals("Genie Build", Host.app().getSharedPreferences(KodiBuildsFragment.buildPref, 0).getString("Title", ""));
        assertEquals("http://updates.example/genie/V5/kodi/logos/genie.png;0;Genie Build;http://updates.example/genie/V5/kodi/builds/genie.zip;535\n",
                Files.readString(new File(ext, "Android/data/com.valsavel.streamgenie/kodi.txt").toPath()));

        // Confirming the success dialog sends the launch intent for the player package.
        Host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Sections.launched("org.xbmc.kodi"));
    }

    @Test
    public void withoutKodiItsApkIsDownloadedForTheInstaller() throws Exception {
        chooseFirstBuild();
        assertTrue(Sections.waitForMessage("This section requires our kodi"));
        Host.button(AlertDialog.BUTTON_POSITIVE);
        // The APK is expected in the public downloads folder, handed to the package installer and
        // byte-identical to the served file.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "kodi.apk");
        assertTrue(Host.waitFor(() -> Sections.installerGot(apk, "media.example/files/V5/kodi/kodi.apk")));
    }

    @Test
    public void theActiveButtonFirstChoosesABuildThenRunsIt() throws Exception {
        KodiBuildsFragment kodi = Sections.enter("Kodi Builds").mKodiFragment;
        assertTrue(Host.waitFor(() -> kodi.mRowList.size() == 2));
        // The first click only chooses a build; the second runs it, and with no player installed
        // it reaches the same requirement notice as ENTER.
        kodi.mActiveBtn.performClick();
        Host.pump(100);
        kodi.mActiveBtn.performClick();
        assertTrue(Sections.waitForMessage("This section requires our kodi"));
    }

    @Test
    public void anOlderKodiIsOfferedTheUpdate() throws Exception {
        Host.install("org.xbmc.kodi", 1);
        chooseFirstBuild();
        assertTrue(Sections.waitForMessage("There is a new update for your media player"));
        Host.button(AlertDialog.BUTTON_POSITIVE);
        // Accepting the update first asks the system to uninstall the old player package.
        Intent uninstall = Sections.lastOutgoing();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.xbmc.kodi", uninstall.getDataString());
    }
}
