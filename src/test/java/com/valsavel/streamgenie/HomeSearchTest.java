/*
 * Robolectric tests that seed the recent and favourite files in the app's external data folder,
 * launch MainActivity, and drive it with keys and dialog buttons. Results are checked through the
 * intents Host records as leaving the app, the StreamURL extra of a started PlayerActivity, fields
 * of the Home and Search fragments, and the files the app rewrites. Some tests edit served
 * playlists or home files under StubServer.ROOT and restore them in finally blocks. Search tests
 * first move LEFT to Search and wait for the IPTV or Kodi lists to load, since the results come
 * from those fragments' maps.
 */
package com.valsavel.streamgenie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valsavel.streamgenie.fragments.HomeFragment;
import com.valsavel.streamgenie.fragments.SearchFragment;
import com.valsavel.streamgenie.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Home's rows from the recent and favourite files, and Search (J8, J9). */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    /**
     * The movie whose playback is recognised by this URL in PlayerActivity's StreamURL extra.
     */
    private static final String MOVIE = "http://iptv.streamhost.example/movie/genie01/tv2026/1001.mp4";

    private MainActivity main;
    /**
     * The app's own data folder on external storage, which holds apps.txt, kodi.txt, iptv.txt and
     * favorite.txt.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        Host.start();
        folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + Host.app().getPackageName());
        // The folder is created here so write can seed files before the app has ever run.
        folder.mkdirs();
    }

    /**
     * Host.key already pumps 100 ms; the extra Utils.AnimationDuration plus 100 ms lets focus
     * animations finish before the next key or assert.
     */
    private void key(int keyCode) throws Exception {
        Host.key(keyCode, false);
        Host.pump(Utils.AnimationDuration + 100);
    }

    /**
     * Writes each string as one line of the named file in the data folder.
     */
    private void write(String name, String... lines) throws Exception {
        Files.write(new File(folder, name).toPath(), Arrays.asList(lines));
    }

    private List<String> read(String name) throws Exception {
        return Files.readAllLines(new File(folder, name).toPath());
    }

    /**
     * Types the word and clicks the search icon, as a user would.
     */
    private void search(String word) {
        ((TextView) Host.find("edittext_search")).setText(word);
        Host.find("imageview_search").performClick();
    }

    /**
     * True only when the top activity is PlayerActivity and its StreamURL extra equals url; a
     * different activity or a different stream gives false.
     */
    private boolean played(String url) {
        return Host.current() instanceof PlayerActivity && url.equals(Host.current().getIntent().getStringExtra("StreamURL"));
    }

    @Test
    public void homeRowsOpenTheRecentAppBuildChannelAndFavouritesAndRemoveAFavourite() throws Exception {
        // The seeded lines are semicolon-separated; in favorite.txt the movie's line ends in 1 and
        // the show's in 2.
        write("apps.txt", "http://updates.example/genie/V5/apps/logos/musicbox.png;Music Box;"
                + "http://updates.example/genie/V5/apps/apk/musicbox.apk;example.app.musicbox;Streaming");
        write("kodi.txt", "http://updates.example/genie/V5/kodi/logos/genie.png;0;Genie Build;http://updates.example/genie/V5/kodi/builds/genie.zip;535");
        write("iptv.txt", "http://streamhost.example/portal/iptv/images/groups/News.png;News;http://iptv.streamhost.example/live/genie01/tv2026/501.ts;News 24;null");
        write("favorite.txt", "http://streamhost.example/portal/iptv/images/posters/red.png;Steel Harbour (2019);" + MOVIE + ";Steel Harbour (2019);null;1",
                "http://streamhost.example/portal/iptv/images/posters/green.png;Drama;Harbour Lights - S01 E01;null;null;2");
        Host.install("example.app.musicbox", 1);
        main = Host.launch(MainActivity.class);
        HomeFragment home = main.mHomeFragment;
        // One row each for the recent app, the recent build, the recent channel and the
        // favourites, which is why four rows and the action list 1, 2, 3, 4 are expected.
        assertTrue(Host.waitFor(() -> home.mRowList.size() == 4));
        assertEquals(Arrays.asList(1, 2, 3, 4), home.mRealActionList);

        key(KeyEvent.KEYCODE_ENTER);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        // Music Box is not the app's own package, so Host records its launch intent in outgoing
        // instead of starting it.
        assertEquals("example.app.musicbox", Host.outgoing.get(0).getComponent().getPackageName());

        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        Host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> Host.outgoing.size() == 2));
        // Running the build leads to a second outgoing intent whose data path is the downloaded
        // kodi.apk.
        assertTrue(Host.outgoing.get(1).getData().getPath().endsWith("/kodi.apk"));
        key(KeyEvent.KEYCODE_BACK);

        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        // PlayerActivity belongs to the app, so Host starts it onto its stack and played can read
        // its extra.
        assertTrue(Host.waitFor(() -> played("http://iptv.streamhost.example/live/genie01/tv2026/501.ts")));
        key(KeyEvent.KEYCODE_BACK);

        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.waitFor(() -> played(MOVIE)));
        key(KeyEvent.KEYCODE_BACK);
        // RIGHT moves to the favourite show, and ENTER opens its detail view instead of playing.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(home.IsDetailFragment);
        key(KeyEvent.KEYCODE_BACK);

        // MENU on the focused show asks to remove it; after the positive button only the movie is
        // left, and the rewritten file's remaining line ends in 1.
        key(KeyEvent.KEYCODE_MENU);
        Host.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.waitFor(() -> home.mFavoriteList.size() == 1));
        // Pumping 500 ms gives the file rewrite time to land before it is read.
        Host.pump(500);
        assertEquals(1, read("favorite.txt").size());
        assertTrue(read("favorite.txt").get(0).endsWith(";1"));
    }

    /**
     * The server's home colour is an error line, its show list opens with an episode of no group and
     * no longer holds the favourite show; a click before any tile is focused does nothing, and Search
     * still loads the shows.
     */
    @Test
    public void homeBuildsItsRowsFromOddServerTextAndIgnoresAClickBeforeFocusAndAShowGone() throws Exception {
        File font = new File(StubServer.ROOT, "www/updates.example/genie/V5/home/font.txt");
        File shows = new File(StubServer.ROOT, "www/streamhost.example/portal/iptv/lists/series/list.txt");
        String oldFont = Files.readString(font.toPath()), oldShows = Files.readString(shows.toPath());
        try {
            // The home file gets a Not Found line instead of its usual contents.
            Files.writeString(font.toPath(), "Not Found\n");
            // The inserted entry has an empty group-title and is put right after the #EXTM3U
            // header, so it comes first in the show list.
            Files.writeString(shows.toPath(), oldShows.replace("#EXTM3U\n", "#EXTM3U\n#EXTINF:-1 tvg-id=\"\" group-title=\"\",Pilot\n2000.mkv\n"));
            write("favorite.txt", "http://streamhost.example/portal/iptv/images/posters/green.png;Old Show;Old Show - S01 E01;null;null;2");
            main = Host.launch(MainActivity.class);
            HomeFragment home = main.mHomeFragment;
            // Only favorite.txt was seeded, so the single row is the favourites row.
            assertTrue(Host.waitFor(() -> home.mRowList.size() == 1));

            key(KeyEvent.KEYCODE_ENTER);
            home.mActiveBtn.performClick();
            // {-1, -1} means no tile has focus, and the click leaves it that way.
            assertArrayEquals(new int[]{-1, -1}, home.CURRENT_ITEM_ID);
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            key(KeyEvent.KEYCODE_ENTER);
            // The favourite's show is not in the served list, so ENTER opens no detail view.
            assertFalse(home.IsDetailFragment);
            key(KeyEvent.KEYCODE_BACK);
            key(KeyEvent.KEYCODE_DPAD_LEFT);
            assertTrue(Host.waitFor(() -> !main.mIPTVFragment.mTVShowsMap.isEmpty()));
        } finally {
            Files.writeString(font.toPath(), oldFont);
            Files.writeString(shows.toPath(), oldShows);
        }
    }

    /** A movie of the playlist without a logo is found, and the focus moves onto its tile and off it. */
    @Test
    public void aFoundMovieWithoutALogoTakesTheFocus() throws Exception {
        File movies = new File(StubServer.ROOT, "www/streamhost.example/portal/iptv/lists/movies/list.txt");
        String old = Files.readString(movies.toPath());
        try {
            // The appended movie has no tvg-logo attribute and falls in the same Action group.
            Files.writeString(movies.toPath(), old + "#EXTINF:-1 tvg-id=\"\" group-title=\"Action\",Harbour Nights (2020)\n1009.mp4\n");
            main = Host.launch(MainActivity.class);
            // Seven menu entries and no dialog mean start-up has finished.
            assertTrue(Host.waitFor(() -> main.mListMenu.size() == 7 && Host.dialog() == null));
            key(KeyEvent.KEYCODE_DPAD_LEFT);
            SearchFragment search = main.mSearchFragment;
            // Searching before the movie map fills would find nothing, so the test waits for it.
            assertTrue(Host.waitFor(() -> !main.mIPTVFragment.mMovieMap.isEmpty()));
            key(KeyEvent.KEYCODE_ENTER);
            search("harbour");
            assertTrue(Host.waitFor(() -> search.mRowList.size() == 2 && Host.dialog() == null));
            // The movie row's logos keep the playlist order: the red poster for Steel Harbour,
            // then null for the logo-less Harbour Nights.
            assertEquals(Arrays.asList("http://streamhost.example/portal/iptv/images/posters/red.png", null), search.mSearchDataList.get(0));

            // DOWN twice reaches the movie row and RIGHT its logo-less tile; DOWN to the show row
            // and UP back return to the remembered column, {0, 1}.
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            key(KeyEvent.KEYCODE_DPAD_UP);
            assertArrayEquals(new int[]{0, 1}, search.CURRENT_ITEM_ID);
        } finally {
            Files.writeString(movies.toPath(), old);
        }
    }

    @Test
    public void searchFindsMoviesAndShowsPlaysOneAndAddsFavourites() throws Exception {
        main = Host.launch(MainActivity.class);
        assertTrue(Host.waitFor(() -> main.mListMenu.size() == 7 && Host.dialog() == null));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        SearchFragment search = main.mSearchFragment;
        assertTrue(Host.waitFor(() -> !main.mIPTVFragment.mMovieMap.isEmpty() && !main.mIPTVFragment.mTVShowsMap.isEmpty()));
        key(KeyEvent.KEYCODE_ENTER);

        search("zzzz");
        // With no match, the empty-result image is shown.
        assertTrue(Host.waitFor(() -> Host.find("imageview_empty").getVisibility() == View.VISIBLE && Host.dialog() == null));

        search("harbour");
        assertTrue(Host.waitFor(() -> search.mRowList.size() == 2 && Host.dialog() == null));
        // Movies come in the first row and TV Shows in the second.
        assertArrayEquals(new String[]{"Movies", "TV Shows"}, search.mSearchTitleList.toArray());

        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.waitFor(() -> played(MOVIE)));
        key(KeyEvent.KEYCODE_BACK);
        // MENU then the positive button adds the movie as a favourite; after DOWN, the same steps
        // add the show.
        key(KeyEvent.KEYCODE_MENU);
        Host.button(AlertDialog.BUTTON_POSITIVE);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_MENU);
        Host.button(AlertDialog.BUTTON_POSITIVE);
        Host.pump(500);
        List<String> favourites = read("favorite.txt");
        assertEquals(2, favourites.size());
        assertTrue(favourites.get(0).startsWith("http://streamhost.example/portal/iptv/images/posters/green.png;Drama;Harbour Lights"));
        assertTrue(favourites.get(1).contains(";" + MOVIE + ";"));

        // The focus is still on the show, so ENTER opens its detail view.
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(search.IsDetailFragment);
    }

    /** A build run from Search goes to the recent builds as Kodi Builds records it; a long press before a result has focus adds no favourite. */
    @Test
    public void searchRunsABuildAndRecordsItAsKodiBuildsDoes() throws Exception {
        main = Host.launch(MainActivity.class);
        assertTrue(Host.waitFor(() -> main.mListMenu.size() == 7 && Host.dialog() == null));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        SearchFragment search = main.mSearchFragment;
        // Both builds have to be loaded for Search to find them.
        assertTrue(Host.waitFor(() -> main.mKodiFragment.mKodiDataList.size() == 2));
        key(KeyEvent.KEYCODE_ENTER);

        search("build");
        assertTrue(Host.waitFor(() -> search.mRowList.size() == 1 && Host.dialog() == null));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Three RIGHT presses move from the first build result to the fourth, Sports Build.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(Host.waitFor(() -> new File(folder, "kodi.txt").exists() && Host.dialog() != null));
        Host.pump(500);
        // The record has the same fields as the kodi.txt seeded for Home: logo, index 3, name, zip
        // URL and 539.
        assertEquals(Arrays.asList("http://updates.example/genie/V5/kodi/logos/sports.png;3;Sports Build;"
                + "http://updates.example/genie/V5/kodi/builds/sports.zip;539"), read("kodi.txt"));
        key(KeyEvent.KEYCODE_BACK);

        search("build");
        // A new search resets the focus to no tile, so CURRENT_ITEM_ID[0] is -1.
        assertTrue(Host.waitFor(() -> search.CURRENT_ITEM_ID[0] == -1 && Host.dialog() == null));
        Host.find("active_layout").performLongClick();
        Host.pump(500);
        // A long press while no result has focus shows no dialog.
        assertNull(Host.dialog());
    }

    @Test
    public void recentListPutsTheNewEntryFirstWithoutRepeatsAndKeepsNineEarlier() throws Exception {
        write("apps.txt", "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "a10");
        main = Host.launch(MainActivity.class);
        // a3 moves to the front and its earlier copy is dropped, which leaves a1, a2 and a4
        // through a10 behind it, ten lines in all; the list is capped at ten, so a10 falls off and
        // nine lines follow a3.
        Utils.writeFavoriteTxtList("apps.txt", "a3", main);
        // The file may be missing or half rewritten while the app works, so a failed read counts
        // as not yet met.
        assertTrue(Host.waitFor(() -> {
            try {
                return read("apps.txt").get(0).equals("a3");
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals(Arrays.asList("a3", "a1", "a2", "a4", "a5", "a6", "a7", "a8", "a9"), read("apps.txt"));
    }
}
