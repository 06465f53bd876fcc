/*
 * Drives the IPTV section as a user would, pressing remote keys through MainActivity's menu bar
 * against lists and a playlist served by the stub server. Each test starts with the IPTV section
 * loaded and active, walks rows and tiles with the helpers below, then checks what was played,
 * which screens and grids show, which files were written or which refresh threads run. Several
 * tests rewrite the stub server's files and restore them in a finally block, so later tests see
 * the served data unchanged.
 */
package com.valsavel.streamgenie;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavel.streamgenie.fragments.IPTVFragment;
import com.valsavel.streamgenie.fragments.IPTV_DetailFragment;
import com.valsavel.streamgenie.fragments.IPTV_SubMenuFragment;
import com.valsavel.streamgenie.utils.iptv.EnterPinDialog;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UItem;
import com.valsavel.streamgenie.utils.iptv.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** IPTV jobs J13-J18, through MainActivity's menu bar and the remote's keys. */
@RunWith(RobolectricTestRunner.class)
public class IptvTest {

    /**
     * Prefix the tests expect before every stream path, showing that stored and played URLs are
     * made full rather than left relative.
     */
    private static final String SERVER = "http://iptv.streamhost.example/";
    private MainActivity main;
    private IPTVFragment iptv;

    @Before
    public void openIptv() throws Exception {
        Host.start();
        launch();
        // Waits until all five rows are built and the channel map the guides use is filled, then
        // ENTER makes the section active.
        assertTrue(Host.waitFor(() -> iptv.mRowList.size() == 5 && !iptv.mChannelDataMap_id.isEmpty()));
        Host.key(KEYCODE_ENTER, false);
        assertTrue(Host.waitFor(() -> main.CURRENT_MENU_ID_ACTIVE));
    }

    /** Starts the app behind the gate and moves the menu bar to IPTV, which starts loading. */
    private void launch() throws Exception {
        // The wait covers the menu, the IPTV entry (action "2"), the master channel URL and the
        // adult PIN; without the last two the live and PIN tests would race the loading.
        main = Host.launch(MainActivity.class);
        assertTrue(Host.waitFor(() -> main.mListMenu.size() > 3 && main.mListMenuAction.contains("2")
                && !Util.IPTV_MASTER_CHANNEL_URL.isEmpty() && !MainActivity.mAdultPin.isEmpty()));
        // Steps right until the menu item whose action is "2" is current; the pause lets each move
        // finish before the next check.
        while (!main.mListMenuAction.get(main.CURRENT_MENU_ID).equals("2")) {
            Host.key(KEYCODE_DPAD_RIGHT, false);
            Host.pump(500);
        }
        iptv = main.mIPTVFragment;
    }

    /** Moves to the tile of a group (or channel) in a row and opens it. */
    private void open(int row, String group) throws Exception {
        // One DOWN more than the row index, since the first press leaves the menu bar for row 0;
        // for example open(2, ...) presses DOWN three times.
        for (int i = 0; i <= row; i++)
            Host.key(KEYCODE_DPAD_DOWN, false);
        // Tiles are matched in the order of the row's data list, by group title or else by channel
        // name; a name missing from the row runs past the list and fails the test with an index
        // error.
        List<M3UItem> tiles = iptv.mM3UDataList.get(row);
        for (int i = 0; !group.equals(tiles.get(i).getGroupTitle()) && !group.equals(tiles.get(i).getChannelName()); i++)
            Host.key(KEYCODE_DPAD_RIGHT, false);
        Host.key(KEYCODE_ENTER, false);
        Host.pump(500);
    }

    /**
     * Asserts the player screen is in front, then returns the stream URL it was started with.
     */
    private String played() {
        assertTrue(Host.current() instanceof PlayerActivity);
        return Host.current().getIntent().getStringExtra("StreamURL");
    }

    private String file(String name) throws Exception {
        // Reads a file the app writes under its own data folder on external storage, after waiting
        // for it, since the write can come after the key press returns.
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/" + main.getPackageName() + "/" + name);
        assertTrue(Host.waitFor(file::exists));
        return Files.readString(file.toPath());
    }

    private int count(String id) {
        GridView grid = (GridView) Host.find(id);
        // Asserts the grid is shown, so a count from a hidden grid cannot pass.
        assertTrue(grid.isShown());
        return grid.getAdapter().getCount();
    }

    @Test
    public void rowsAreBuiltFromTheListsAndThePlaylist() {
        assertEquals(Arrays.asList("Movies", "TV Shows", "Live TV", "Sports", "24/7 channels"), iptv.mIPTVTitleList);
        // Expected tile counts per row, in the order of the titles above.
        int[] tiles = {2, 2, 4, 2, 2};
        for (int row = 0; row < 5; row++)
            assertEquals(tiles[row], iptv.mImageViewList.get(row).size());
    }

    @Test
    public void oddListLinesAreSkippedAndAMissingActionFileEndsTheWait() throws Exception {
        File actions = new File(StubServer.ROOT, "www/updates.example/genie/V5/iptv/action.txt");
        File series = new File(StubServer.ROOT, "www/streamhost.example/portal/iptv/lists/series/list.txt");
        String givenActions = Files.readString(actions.toPath()), givenSeries = Files.readString(series.toPath());
        try {
            // The action file decides which rows exist: here only code 2 gives a row (TV Shows),
            // the blank line and code 7 add nothing.
            Files.writeString(actions.toPath(), "2\n\n7\n"); // a blank line and a code of no row
            // An empty-group episode is inserted right after the header, before any show's
            // entries, and must not disturb the Drama show.
            Files.writeString(series.toPath(), givenSeries.replaceFirst("\n", // an episode before any group
                    "\n#EXTINF:-1 group-title=\"\",Coming Up - Preview\n2000.mkv\n"));
            launch();
            assertTrue(Host.waitFor(() -> iptv.mRowList.size() == 1 && !iptv.pg.isShowing()));
            assertEquals(Arrays.asList("TV Shows"), iptv.mIPTVTitleList);
            // Drama keeps its four episodes despite the stray entry ahead of it.
            assertEquals(4, iptv.mTVShowsMap.get("Drama").length);
            // With the action file gone, a fresh launch must still close the loading spinner
            // instead of waiting forever.
            assertTrue(actions.delete());
            launch();
            assertTrue(Host.waitFor(() -> !iptv.pg.isShowing()));
        } finally {
            // Restores the served files so the other tests load the usual rows.
            Files.writeString(actions.toPath(), givenActions);
            Files.writeString(series.toPath(), givenSeries);
        }
    }

    @Test
    public void listWithNoGroupsIsLoadedAgainOnReturn() throws Exception {
        File movies = new File(StubServer.ROOT, "www/streamhost.example/portal/iptv/lists/movies/list.txt");
        String given = Files.readString(movies.toPath());
        try {
            // A list holding only the header has no groups, so its row cannot be built.
            Files.writeString(movies.toPath(), "#EXTM3U\n");
            launch();
            // The notice names the empty Movie list while the other four rows still load.
            assertTrue(Host.waitFor(() -> Host.find("message") instanceof TextView
                    && ((TextView) Host.find("message")).getText().toString().equals("No found Movie channels.")
                    && iptv.mM3UDataList.stream().filter(row -> row != null).count() == 4));
            Host.button(AlertDialog.BUTTON_POSITIVE);
            // Leaving for the next section and coming back, now with the list restored, must load
            // it again and give all five rows.
            Host.key(KEYCODE_DPAD_RIGHT, false);
            Host.pump(500);
            Files.writeString(movies.toPath(), given);
            Host.key(KEYCODE_DPAD_LEFT, false);
            assertTrue(Host.waitFor(() -> iptv.mRowList.size() == 5 && !iptv.pg.isShowing()));
        } finally {
            Files.writeString(movies.toPath(), given);
        }
    }

    @Test
    public void activeButtonOpensNothingBeforeARowIsSelected() throws Exception {
        // Before any row has a selection, the active button must not leave the section's layout.
        iptv.mActiveBtn.performClick();
        assertTrue(iptv.mLayoutContainer.isShown());
        open(2, "UK Live TV");
        IPTV_SubMenuFragment sub = (IPTV_SubMenuFragment) main.getFragmentManager().findFragmentById(R.id.frame_layout);
        // Same rule inside the sub-menu opened from the UK Live TV tile.
        sub.mActiveBtn.performClick();
        assertTrue(sub.mLayoutContainer.isShown());
    }

    /** The refresh threads (named by their runner) alive now. */
    private static long threads(Class<?> screen) {
        // A thread is counted when any frame of its stack belongs to the screen's nested
        // TimeRunner class, so a runner paused inside its loop still counts.
        String runner = screen.getName() + "$TimeRunner";
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(runner))).count();
    }

    @Test
    public void refreshThreadsEndWithTheirScreens() throws Exception {
        // Counts are taken relative to a baseline, since runners from other screens or earlier
        // steps may already be alive.
        long details = threads(IPTV_DetailFragment.class);
        open(0, "Action");
        // Opening a group's details starts exactly one refresh runner, and BACK must end it.
        assertEquals(details + 1, threads(IPTV_DetailFragment.class));
        Host.key(KEYCODE_BACK, false);
        assertTrue(Host.waitFor(() -> threads(IPTV_DetailFragment.class) == details));
        long sections = threads(IPTVFragment.class);
        Host.key(KEYCODE_DPAD_UP, false); // from the first row back to the menu bar, then on to the next section
        Host.key(KEYCODE_DPAD_RIGHT, false);
        // Leaving the IPTV section for the next one ends its own runner as well.
        assertTrue(Host.waitFor(() -> threads(IPTVFragment.class) == sections - 1));
    }

    @Test
    public void movieIsFavouritedAndPlayedWithItsFullUrl() throws Exception {
        open(0, "Action");
        GridView grid = (GridView) Host.find("grid_content");
        // A long press on the first movie offers to favourite it; the positive button confirms.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Host.button(AlertDialog.BUTTON_POSITIVE);
        // The favourite line holds the title and the full stream URL between semicolons.
        assertTrue(file("favorite.txt")
                .contains(";Steel Harbour (2019);" + SERVER + "movie/genie01/tv2026/1001.mp4;"));
        Host.key(KEYCODE_ENTER, false);
        assertEquals(SERVER + "movie/genie01/tv2026/1001.mp4", played());
    }

    @Test
    public void showOpensItsSeasonsAndPlaysAnEpisode() throws Exception {
        open(1, "Drama");
        // The Drama group shows two shows; ENTER on the first opens its season grid and the
        // episodes of the chosen season.
        assertEquals(2, count("grid_content"));
        Host.key(KEYCODE_ENTER, false);
        assertEquals(2, count("grid_category"));
        assertEquals(2, count("grid_content"));
        // DOWN moves to the second episode, which is the one played.
        Host.key(KEYCODE_DPAD_DOWN, false);
        Host.key(KEYCODE_ENTER, false);
        assertEquals(SERVER + "series/genie01/tv2026/2002.mkv", played());
    }

    @Test
    public void seasonListKeepsTheEpisodeOfAShortSeason() throws Exception {
        open(1, "Drama");
        Host.key(KEYCODE_ENTER, false);
        // The key path goes to the season list, down to the second season of one episode, and back
        // and forth between seasons and episodes, so the single episode must still be there when
        // ENTER plays it.
        Host.key(KEYCODE_DPAD_LEFT, false);
        Host.key(KEYCODE_DPAD_DOWN, false); // the second season, of one episode
        Host.key(KEYCODE_DPAD_RIGHT, false);
        Host.key(KEYCODE_DPAD_LEFT, false);
        Host.key(KEYCODE_DPAD_RIGHT, false);
        Host.key(KEYCODE_ENTER, false);
        assertEquals(SERVER + "series/genie01/tv2026/2003.mkv", played());
    }

    @Test
    public void showNamedWithoutSeasonIsItsOwnSeason() throws Exception {
        open(1, "Comedy");
        Host.key(KEYCODE_DPAD_RIGHT, false); // "Pilot Night"
        Host.key(KEYCODE_ENTER, false);
        // A show whose name carries no season forms one season on its own.
        assertEquals(1, count("grid_category"));
        Host.key(KEYCODE_ENTER, false);
        assertEquals(SERVER + "series/genie01/tv2026/2006.mkv", played());
    }

    @Test
    public void liveChannelShowsItsGuideAndIsRecordedWhenPlayed() throws Exception {
        open(2, "News");
        LinearLayout guide = (LinearLayout) Host.find("linearlayout_scroll_container");
        // Waits for the guide to fill, since it loads after the channel opens.
        assertTrue(Host.waitFor(() -> guide.getChildCount() > 1));
        assertEquals("Headlines", ((TextView) guide.getChildAt(0).findViewById(R.id.textview_title)).getText().toString());
        Host.key(KEYCODE_ENTER, false);
        assertEquals(SERVER + "live/genie01/tv2026/101.ts", played());
        // Playing a live channel appends a line with the group, full URL and channel name to the
        // recorded history.
        assertTrue(file("iptv.txt").contains(";News;" + SERVER + "live/genie01/tv2026/101.ts;News 24;"));
    }

    @Test
    public void ukLiveTvTileOpensTheUkGroupsWhoseChannelsPlayWithTheirGuide() throws Exception {
        open(2, "UK Live TV");
        // Runs twice: re-entering the tile must give the same sub-menu rows, not a second copy of
        // them.
        for (int time = 0; time < 2; time++) {
            IPTV_SubMenuFragment sub = (IPTV_SubMenuFragment) main.getFragmentManager().findFragmentById(R.id.frame_layout);
            // The sub-menu has a UK Live TV row with one tile and a second, untitled row.
            assertEquals(Arrays.asList("UK Live TV", ""), sub.mIPTVSubTitleList);
            assertEquals(1, sub.mImageViewList.get(0).size());
            Host.key(KEYCODE_DPAD_DOWN, false);
            // The same group is opened twice to show that after BACK the sub-menu handles the keys
            // again.
            for (int group = 0; group < 2; group++) { // the sub-menu takes the keys again after BACK
                Host.key(KEYCODE_ENTER, false);
                Host.pump(500);
                LinearLayout guide = (LinearLayout) Host.find("linearlayout_scroll_container");
                assertTrue(Host.waitFor(() -> guide.getChildCount() > 1));
                assertEquals("Morning Live", ((TextView) guide.getChildAt(0).findViewById(R.id.textview_title)).getText().toString());
                Host.key(KEYCODE_BACK, false);
                assertTrue(sub.mLayoutContainer.isShown());
            }
            Host.key(KEYCODE_BACK, false);
            assertTrue(iptv.mLayoutContainer.isShown());
            Host.key(KEYCODE_ENTER, false); // the tile is still selected: the same rows, once
            Host.pump(500);
        }
        // After the loop, DOWN and two ENTER presses open a UK group and play its channel.
        Host.key(KEYCODE_DPAD_DOWN, false);
        Host.key(KEYCODE_ENTER, false);
        Host.pump(500);
        Host.key(KEYCODE_ENTER, false);
        assertEquals(SERVER + "live/genie01/tv2026/401.ts", played());
    }

    @Test
    public void channel247PlaysAtOnce() throws Exception {
        // A 24/7 channel starts playing when its tile is opened, with no second ENTER.
        open(4, "Cartoon Classics 24/7");
        assertEquals(SERVER + "live/genie01/tv2026/3001.ts", played());
    }

    @Test
    public void adultGroupAsksForThePin() throws Exception {
        open(2, "Late Night");
        EnterPinDialog pin = (EnterPinDialog) Host.dialog();
        // An empty PIN gives a prompt, a wrong one a refusal while the dialog stays open, and only
        // the PIN the app loaded closes it.
        pin.mBtnEnter.performClick();
        assertEquals("Please enter pin.", ShadowToast.getTextOfLatestToast());
        pin.mTxtPin.setText("1234");
        pin.mBtnEnter.performClick();
        assertEquals("You cannot use the part without correct pin.", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        pin.mTxtPin.setText("4321");
        pin.mBtnEnter.performClick();
        Host.pump(500);
        assertFalse(pin.isShowing());
        // Once the PIN is accepted the adult group's first channel is shown with the menu
        // background.
        assertEquals("Late Night One", ((TextView) Host.find("textview_title_title")).getText().toString());
        assertEquals(View.VISIBLE, Host.find("menu_bg").getVisibility());
    }
}
