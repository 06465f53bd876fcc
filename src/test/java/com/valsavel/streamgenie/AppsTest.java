/*
 * Robolectric tests of the Apps section, driven by remote keys and dialog buttons through Host.
 * Host.start clears the recorded activity stack and outgoing intents and resets the device id
 * before each test. Each test enters the section and waits for the fragment's rows to load from
 * the served files. Focus is checked after every key as CURRENT_ITEM_ID, read as {row, column}.
 * One test rewrites the served row files under StubServer.ROOT and restores them in a finally
 * block, so later tests see the usual two rows again.
 */
package com.valsavel.streamgenie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valsavel.streamgenie.fragments.AppsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    private MainActivity main;
    private AppsFragment apps;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * The rows are not there right after entering, so this pumps the main looper for up to 15 s
     * until exactly two rows have arrived; asserting at once would see an empty list.
     */
    private void enterApps() throws Exception {
        main = Sections.enter("Apps");
        apps = main.mAppsFragment;
        assertTrue(Host.waitFor(() -> apps.mRowList.size() == 2));
    }

    /**
     * Presses one key and asserts the focus landed on exactly {row, column}, so a failure points
     * at the key that went wrong.
     */
    private void move(int keyCode, int row, int column) throws Exception {
        Sections.key(keyCode);
        assertArrayEquals(new int[]{row, column}, apps.CURRENT_ITEM_ID);
    }

    @Test
    public void installedAppLaunchesAndAMissingOneIsDownloadedForTheInstaller() throws Exception {
        Host.install("example.app.musicbox", 1);
        enterApps();
        // Coming down from the menu, the first DOWN puts the focus on row 0, column 0.
        move(KeyEvent.KEYCODE_DPAD_DOWN, 0, 0);
        move(KeyEvent.KEYCODE_DPAD_RIGHT, 0, 1);
        // Host.install registered a launcher activity for this package, so ENTER launches it
        // instead of offering a download.
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Sections.launched("example.app.musicbox"));

        // Column 0 holds Movie Player, which is not installed, so ENTER brings up the two dialogs
        // answered below.
        move(KeyEvent.KEYCODE_DPAD_LEFT, 0, 0);
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Sections.waitForMessage("Movie Player is not currently installed"));
        Host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Sections.waitForMessage("General disclaimer"));
        Host.button(AlertDialog.BUTTON_POSITIVE);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertTrue(Host.waitFor(() -> Sections.installerGot(apk, "updates.example/genie/V5/apps/apk/movieplayer.apk")));

        // The recent-apps file puts the newest entry first, so Movie Player's line comes before
        // the earlier Music Box line.
        File recent = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valsavel.streamgenie/apps.txt");
        // Each line has the fields logo, name, APK URL, package and category, separated by
        // semicolons.
        assertTrue(Host.waitFor(() -> recent.exists() && read(recent).startsWith("http://updates.example/genie/V5/apps/logos/movieplayer.png;Movie Player;"
                + "http://updates.example/genie/V5/apps/apk/movieplayer.apk;example.app.movieplayer;Streaming\nhttp://updates.example/genie/V5/apps/logos/musicbox.png;Music Box;")));
    }

    /** A tap before any tile has focus focuses the first, as ENTER does; focus stays inside a row, and each row remembers the column it was left at. */
    @Test
    public void rowsAndColumnsFollowTheRemote() throws Exception {
        enterApps();
        Host.find("active_layout").performClick();
        Host.pump(500);
        assertArrayEquals(new int[]{0, 0}, apps.CURRENT_ITEM_ID);
        // LEFT at column 0 has nowhere to go, so the focus stays put.
        move(KeyEvent.KEYCODE_DPAD_LEFT, 0, 0);
        move(KeyEvent.KEYCODE_DPAD_RIGHT, 0, 1);
        move(KeyEvent.KEYCODE_DPAD_RIGHT, 0, 2);
        // Row 0 has three tiles, so RIGHT at column 2 stays at column 2.
        move(KeyEvent.KEYCODE_DPAD_RIGHT, 0, 2);
        // Row 1 has not been visited yet, so DOWN lands on its column 0 rather than on column 2.
        move(KeyEvent.KEYCODE_DPAD_DOWN, 1, 0);
        move(KeyEvent.KEYCODE_DPAD_RIGHT, 1, 1);
        // With only two rows, DOWN on row 1 stays put.
        move(KeyEvent.KEYCODE_DPAD_DOWN, 1, 1);
        // UP returns to row 0 at the column it was left at, 2.
        move(KeyEvent.KEYCODE_DPAD_UP, 0, 2);
        Sections.key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Sections.waitForMessage("News Now is not currently installed"));
        // The negative button closes the prompt without a download, and the remembered columns
        // survive, as the next two moves show.
        Host.button(AlertDialog.BUTTON_NEGATIVE);
        move(KeyEvent.KEYCODE_DPAD_DOWN, 1, 1);
        move(KeyEvent.KEYCODE_DPAD_UP, 0, 2);
        // UP from the top row leaves the tiles, so the activity's CURRENT_MENU_ID_ACTIVE is
        // expected to be false.
        Sections.key(KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(main.CURRENT_MENU_ID_ACTIVE);
    }

    /** The server lists more than twenty rows; a tap that does not swipe leaves the focus. */
    @Test
    public void focusGoesPastTheTwentiethRowAndATapDoesNotMoveIt() throws Exception {
        File folder = new File(StubServer.ROOT, "www/updates.example/genie/V5/apps");
        File rows = new File(folder, "rows.txt");
        // The original contents are kept so the finally block can put them back.
        String old = Files.readString(rows.toPath());
        try {
            // rows.txt holds the row count; writing 22 and copying row2.txt to row3.txt through
            // row22.txt gives 22 rows.
            Files.writeString(rows.toPath(), "22\n");
            for (int i = 3; i <= 22; i++)
                Files.copy(new File(folder, "row2.txt").toPath(), new File(folder, "row" + i + ".txt").toPath());
            main = Sections.enter("Apps");
            apps = main.mAppsFragment;
            assertTrue(Host.waitFor(() -> apps.mRowList.size() == 22));
            move(KeyEvent.KEYCODE_DPAD_DOWN, 0, 0);
            long time = SystemClock.uptimeMillis();
            // A down and an up at the same point 50 ms apart, with no movement, make a tap rather
            // than a swipe.
            apps.mListView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 300, 0));
            apps.mListView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 300, 300, 0));
            assertArrayEquals(new int[]{0, 0}, apps.CURRENT_ITEM_ID);
            // DOWN walks rows 1 through 21, which carries the focus past row 20.
            for (int i = 1; i < 22; i++)
                move(KeyEvent.KEYCODE_DPAD_DOWN, i, 0);
            move(KeyEvent.KEYCODE_DPAD_UP, 20, 0);
        } finally {
            // Restoring in finally keeps a failed assert from leaving 22 rows behind for other
            // tests, and deleteIfExists tolerates copies that were never made.
            Files.writeString(rows.toPath(), old);
            for (int i = 3; i <= 22; i++)
                Files.deleteIfExists(new File(folder, "row" + i + ".txt").toPath());
        }
    }

    /**
     * If the read fails, this returns an empty string, so the waitFor condition counts as not yet
     * met and is tried again instead of throwing.
     */
    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
