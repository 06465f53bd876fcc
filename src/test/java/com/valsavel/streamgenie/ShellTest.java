/*
 * Drives MainActivity through the host. openMain launches it and waits until the menu and banner
 * lists are filled from the stub server and no dialog covers the screen. Tests then send keys,
 * swipes and clicks and check the current menu index, which section fragment is added, visibility,
 * flags and colours. Tests that change a stub server file or a Utils static put it back or set it
 * on purpose, because the server files are shared and statics survive between tests.
 */
package com.valsavel.streamgenie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.iptv.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The main screen: its menu bar, sections, banners, start-up work and exit (J3-J7). */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * The wait needs 7 menu labels, 7 banner actions with the third equal to 2, and no dialog
     * showing, so a test never starts while start-up work is still filling the lists.
     */
    private void openMain() throws Exception {
        main = Host.launch(MainActivity.class);
        assertTrue(Host.waitFor(() -> main.mListMenu.size() == 7 && main.mBannerActionList.size() == 7
                && main.mBannerActionList.get(2) == 2 && Host.dialog() == null));
    }

    /**
     * Host.key pumps only 100 ms, so this adds Utils.AnimationDuration + 100 ms to let menu
     * animations finish before anything is asserted.
     */
    private void key(int keyCode) throws Exception {
        Host.key(keyCode, false);
        Host.pump(Utils.AnimationDuration + 100);
    }

    /**
     * Sends a touch down at x 200 and an up 100 ms later at 200 + dx; with dx 150 the finger moves
     * 150 px to the right, which the first test shows moves the menu back from index 2 to 1.
     */
    private void swipe(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200 + dx, 12, 0));
    }

    @Test
    public void menuBarFollowsKeysAndSwipesWithItsSectionAndColours() throws Exception {
        openMain();
        // Labels and action codes pair by index, so "Kodi Builds" at index 2 carries action "1"
        // and "Search" carries "10".
        assertArrayEquals(new String[]{"Search", "Home", "Kodi Builds", "IPTV", "Gaming", "Apps", "Settings"}, main.mListMenu.toArray());
        assertArrayEquals(new String[]{"10", "0", "1", "2", "3", "5", "4"}, main.mListMenuAction.toArray());
        TextView kodi = (TextView) main.mListViewTitle.getChildAt(2).findViewById(R.id.textview_banner_menu_list_item_title);
        // Unselected, the Kodi entry keeps the colour #4FC3F7; one RIGHT from Home at index 1
        // selects it and switches it to colorMenuHighLight.
        assertEquals(Color.parseColor("#4FC3F7"), kodi.getCurrentTextColor());

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, main.CURRENT_MENU_ID);
        assertTrue(main.mKodiFragment.isAdded());
        kodi = (TextView) main.mListViewTitle.getChildAt(2).findViewById(R.id.textview_banner_menu_list_item_title);
        assertEquals(main.getResources().getColor(R.color.colorMenuHighLight), kodi.getCurrentTextColor());

        swipe(main.mListViewTitle, 150);
        Host.pump(Utils.AnimationDuration + 100);
        assertEquals(1, main.CURRENT_MENU_ID);
        assertTrue(main.mHomeFragment.isAdded());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, main.CURRENT_MENU_ID);
        assertTrue(main.mSearchFragment.isAdded());
        // Only on Search, index 0, is the banner background hidden.
        assertEquals(View.GONE, main.mImgBannerBg.getVisibility());
    }

    @Test
    public void sectionIsEnteredAndLeftByKeysAndClicks() throws Exception {
        openMain();
        // ENTER on Home enters the section and shows its title bar; UP leaves it again.
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(main.CURRENT_MENU_ID_ACTIVE);
        assertEquals("Home", main.mTxtTitle.getText().toString());
        assertEquals(View.VISIBLE, main.mLayoutTitle.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(main.CURRENT_MENU_ID_ACTIVE);

        main.mTxtHighLightTitle.performClick();
        Host.pump(Utils.AnimationDuration + 100);
        assertTrue(main.CURRENT_MENU_ID_ACTIVE);
        // No pump follows this click, so leaving the section through the title bar takes effect at
        // once.
        main.mLayoutTitle.performClick();
        assertFalse(main.CURRENT_MENU_ID_ACTIVE);

        // From the menu, the first DOWN lands on the banner and the second enters the section;
        // BACK then leaves it with the banner visible again.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(main.CURRENT_MENU_BANNER_ACTIVE);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(main.CURRENT_MENU_ID_ACTIVE);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(main.CURRENT_MENU_ID_ACTIVE);
        assertEquals(View.VISIBLE, main.mLayoutBanner.getVisibility());
    }

    @Test
    public void withoutTheMenuActionsDownAndTheBannerEnterTheSection() throws Exception {
        // Moving the menu action file aside leaves the activity with only 3 actions; the finally
        // block restores it, and its assertion fails the test if the rename back does not succeed.
        File actions = new File("stubs/server/www/updates.example/genie/V5/menu/action.txt");
        File aside = new File(actions.getPath() + ".aside");
        assertTrue(actions.renameTo(aside));
        try {
            main = Host.launch(MainActivity.class);
            assertTrue(Host.waitFor(() -> main.mListMenuAction.size() == 3 && Host.dialog() == null));
            // Clicking the banner background and pressing DOWN still enters the Home section
            // without the menu actions.
            main.mImgBannerBg.performClick();
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(main.CURRENT_MENU_ID_ACTIVE);
            assertTrue(main.mHomeFragment.isAdded());
        } finally {
            assertTrue(aside.renameTo(actions));
        }
    }

    @Test
    public void bannerButtonsOpenTheWebPageAndDownloadThenLaunchTheApp() throws Exception {
        openMain();
        // DOWN reaches the banner and ENTER opens the welcome page in WebActivity; BACK must
        // return to the same MainActivity instance.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.waitFor(() -> Host.current() instanceof WebActivity));
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) Host.current().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.streamhost.example/site/welcome.html", web.getUrl());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(Host.current() == main);

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.waitFor(() -> Host.dialog() != null));
        // Two dialogs are confirmed in turn before the download starts; its result leaves the app
        // as an install intent whose file must match the server's apk byte for byte.
        Host.button(AlertDialog.BUTTON_POSITIVE);
        Host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> Host.outgoing.size() == 1));
        Intent install = Host.outgoing.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/www/updates.example/genie/V5/kodi/banner/remote.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // Once the package is installed, the same ENTER launches it instead, giving a second
        // outgoing intent addressed to that package.
        Host.install("tv.example.remote", 1);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.waitFor(() -> Host.outgoing.size() == 2));
        assertEquals("tv.example.remote", Host.outgoing.get(1).getComponent().getPackageName());
    }

    @Test
    public void clockMessageAndStartUpPosts() throws Exception {
        // The device id is set before launch so the start-up posts carry it, and the server log is
        // later searched for the id followed by ';'.
        Utils.DeviceID = Host.DEVICE_ID;
        main = Host.launch(MainActivity.class);
        assertTrue(Host.waitFor(() -> Host.dialog() != null && Host.find("message") != null
                && ((TextView) Host.find("message")).getText().toString().startsWith("Service notice")));
        assertTrue(main.mTxtTime.getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(main.mTxtDate.getText().toString().contains(", "));
        assertTrue(Host.waitFor(() -> Util.IPTV_PASSWORD.equals("tv2026")));
        assertEquals("genie01", Util.IPTV_USERNAME);
        assertTrue(Util.PLAYLIST_URL.startsWith("http://iptv.streamhost.example/get.php?"));
        // Any failure reading the log counts as not yet, so waitFor keeps polling until the 15 s
        // limit.
        assertTrue(Host.waitFor(() -> {
            try {
                File log = new File("stubs/server/data/lastonline.log");
                return log.exists() && new String(Files.readAllBytes(log.toPath())).contains(Host.DEVICE_ID + ";");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void backMovesTowardHomeThenClearsTheCachesAndLeaves() throws Exception {
        openMain();
        // With a cache file and KODI_CACHE set, the first BACK from Kodi only moves to Home, index
        // 1; the second BACK, at Home, finishes the activity, deletes the file and clears the
        // flag.
        File cached = new File(main.getCacheDir(), "tile.png");
        assertTrue(cached.createNewFile());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Utils.KODI_CACHE = true;
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, main.CURRENT_MENU_ID);
        assertFalse(main.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
        assertFalse(cached.exists());
        assertFalse(Utils.KODI_CACHE);
    }
}


