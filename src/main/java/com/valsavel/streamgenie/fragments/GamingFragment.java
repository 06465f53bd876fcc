/*
 * Shows a D-pad driven grid of game categories built from two remote text files, and either
 * launches or installs an emulator or opens a detail screen for the chosen entry. On first
 * display, or when Utils.GAME_CACHE is off, onActivityCreated starts GetRowCount, whose
 * onPostExecute stores ROW_COUNT and starts GetTitleList. That task fills the parallel
 * mGamingTitleList and mGamingDataList, sets the cache flag and builds the rows once all ROW_COUNT
 * rows are loaded. Key events and the active button read CURRENT_ITEM_ID as (row, column) and call
 * onRunAction, which runs DownloadGame or adds GamingDetailFragment; while that fragment is shown,
 * keys are forwarded to it.
 */
package com.valsavel.streamgenie.fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.WaitDialog;
import com.valsavel.streamgenie.utils.gaming.Game;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GamingFragment extends BaseFragment {
    /**
     * Assigned only in onRunAction; dispatchKeyEvent forwards to it while IsDetailFragment is
     * true.
     */
    private GamingDetailFragment detailFrag;
    /**
     * Every emulator download writes to this one path, built in onCreateView from DownloadFolder
     * and downloadFilename, so each download replaces the previous APK.
     */
    private File downloadedAppFile;
    /**
     * Public Downloads directory on external storage, resolved when the fragment object is
     * constructed.
     */
    private File DownloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private String downloadFilename = "app.apk";

    /**
     * The two lists are parallel: title i and the Game list at index i describe the same row of
     * the grid.
     */
    public GamingFragment() {
        mGamingTitleList = new ArrayList<String>();
        mGamingDataList = new ArrayList<List<Game>>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_gaming, container, false);
        mListView = (LinearLayout) view.findViewById(R.id.listview_main);
        mListView.setOnTouchListener(mTouchListener());
        mLayoutContainer = (RelativeLayout) view.findViewById(R.id.main_container);
        mActiveBtn = (LinearLayout) view.findViewById(R.id.active_layout);

        // Every image state (loading, empty URI, failure) falls back to default_logo; RGB_565 uses
        // 2 bytes per pixel instead of 4.
        mOpt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Disk cache is 1 * 1024 * 1024 = 1,048,576 bytes, loader threads run at NORM_PRIORITY - 2
        // (5 - 2 = 3), and LIFO loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).
                threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(1 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        mImgLoader.init(config);

        // Only the path is set here; DownloadGame deletes any existing file before writing.
        downloadedAppFile = new File(DownloadFolder, downloadFilename);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Coming back to this fragment resets detail mode so keys drive the grid again.
        IsDetailFragment = false;
        // An empty data list means nothing has been fetched yet, so the row count, then the
        // titles, are downloaded.
        if (mGamingDataList.size() == 0) {
            new GetRowCount("Row count", "rows.txt", false, mContext).execute();
        } else {
            if (Utils.GAME_CACHE) {
                // Cached path: the 20-entry column trace is reset and (-1, -1) marks no selected
                // row or column, then rows are rebuilt from the lists already in memory without
                // any network call.
                trace_column = new int[20];
                CURRENT_ITEM_ID[0] = -1;
                CURRENT_ITEM_ID[1] = -1;
                addVerticalLayout(mListView);
            } else {
                // Both lists are cleared first because GetTitleList appends and stops adding once
                // the title list reaches ROW_COUNT, so stale entries would block the new ones.
                mGamingTitleList.clear();
                mGamingDataList.clear();
                new GetRowCount("Row count", "rows.txt", false, mContext).execute();
            }
        }
        // Mirrors the ENTER handling in dispatchKeyEvent, but a click while the menu is inactive
        // activates the menu instead.
        mActiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext.CURRENT_MENU_ID_ACTIVE) {
                    if (CURRENT_ITEM_ID[0] > -1) {
                        onRunAction();
                    } else {
                        onMoveDownToTop();
                    }
                } else {
                    mContext.onActiveMenuItem();
                }
            }
        });
    }

    /**
     * Returns true for every event, so the caller always treats the key as consumed; only
     * ACTION_UP moves the selection, which makes one press move once instead of twice.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (IsDetailFragment) {
            // In detail mode the detail fragment's own result is not used.
            detailFrag.dispatchKeyEvent(event);
        } else {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    onMoveDownToTop();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP on the first row, or with no rows at all, hands focus back to the menu
                    // instead of moving.
                    if (CURRENT_ITEM_ID[0] == 0 || mRowList.size() == 0) {
                        mContext.onDeactiveMenuItem();
                    } else {
                        onMoveTopToDown();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    onMoveRightToLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    onMoveLeftToRight();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (mContext.CURRENT_MENU_ID_ACTIVE) {
                        // A row index of -1 means nothing is selected yet, so the first ENTER only
                        // moves the selection into the grid.
                        if (CURRENT_ITEM_ID[0] > -1) {
                            onRunAction();
                        } else {
                            onMoveDownToTop();
                        }
                    }
                    break;
            }
        }
        return true;
    }

    public void onRunAction() {
        // Column 0 of every row is the title's main Game entry carrying the emulator data; columns
        // 1 and up are category entries and open the detail view.
        if (CURRENT_ITEM_ID[1] == 0) {
            // Running emulator event
            if (mGamingDataList.size() > CURRENT_ITEM_ID[0]) {
                // Launches the emulator if its package is installed, otherwise offers to download
                // and install it; request code 1 is passed with the launch.
                if (Utils.isPackageInstalled(mGamingDataList.get(CURRENT_ITEM_ID[0]).get(0).getPackageOfEmulator(), mContext)) {

                    startActivityForResult(mContext.getPackageManager().getLaunchIntentForPackage(mGamingDataList.get(CURRENT_ITEM_ID[0]).get(0).getPackageOfEmulator()), 1);

                } else {
                    AlertDialog.Builder build = new AlertDialog.Builder(mContext);

                    build.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog has only a positive button; cancelling it just dismisses it.
                    build.setMessage("First we need to install the emulator. Once installed press \"Done\" rather than \"Open\" and we will download your game.");

                    build.setPositiveButton("Install emulator",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Reads CURRENT_ITEM_ID when the button is pressed, so the APK
                                    // URL is that of the row selected at that moment.
                                    dialog.dismiss();
                                    // Install emulator
                                    new DownloadGame(mGamingDataList.get(CURRENT_ITEM_ID[0]).get(0).getURLOfEmulatorAPK()).execute();


                                }
                            }).show();

                }
            }
        } else {
            // Showing details fragment
            IsDetailFragment = true;
            // The grid is hidden so the detail fragment added to frame_layout shows;
            // addToBackStack("detail") lets Back remove it again.
            mLayoutContainer.setVisibility(View.INVISIBLE);
            FragmentManager fragMan = getFragmentManager();
            FragmentTransaction fragTransaction = fragMan.beginTransaction();
            detailFrag = new GamingDetailFragment();
            // The detail item is picked by both indexes, e.g. row 2, column 3 gives the third
            // category entry of the third title.
            detailFrag.item = mGamingDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]);
            fragTransaction.add(R.id.frame_layout, detailFrag);
            fragTransaction.addToBackStack("detail");
            fragTransaction.commit();

        }
    }

    /**
     * Downloads rows.txt from BASE_GAME_URL and parses each line as an int; only the last line
     * read is kept, so a file holding "12" yields row_count 12.
     */
    public class GetRowCount extends AsyncTask<String, String, String> {
        boolean isNotFindLocalFile = false;
        int row_count;
        boolean success = false;
        String url;
        String name;
        BaseAdapter adapter;
        boolean isShowSpinner;
        Context mContext;
        WaitDialog mSpinner;

        public GetRowCount(String name, String url, boolean isShowSpinner,
                           Context ctx) {
            this.url = url;
            this.name = name;
            this.isShowSpinner = isShowSpinner;
            this.mContext = ctx;
            // The dialog is dismissed in onPostExecute only when isShowSpinner is true.
            mSpinner = new WaitDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                        new URL(com.valsavel.streamgenie.utils.gaming.Util.BASE_GAME_URL + url).openStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    row_count = Integer.parseInt(inputLine);
                }
                // Set only after the whole stream was read without an exception; on failure
                // row_count keeps its default of 0.
                success = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("HomeFragment", "Url malformed");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("HomeFragment", "IO Exception");
                isNotFindLocalFile = true;
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            // ROW_COUNT is written even on failure, where it becomes 0.
            ROW_COUNT = row_count;
            if (isShowSpinner) {
                mSpinner.dismiss();
            }
            if (success) {
                // Titles are fetched only after the count is known, because GetTitleList stops
                // adding rows at ROW_COUNT.
                new GetTitleList("Title", mGamingTitleList, "titlev5.txt", false, mContext).execute();
            } else {
                Utils.Toast(mContext, "Downloading for " + name + " failed");
            }
        }
    }

    /**
     * Downloads the title file and turns each non-blank line into one grid row: the title goes to
     * mList and a list of Game entries goes to mGamingDataList.
     */
    public class GetTitleList extends AsyncTask<String, String, String> {
        boolean isNotFindLocalFile = false;
        boolean success = false;
        ArrayList<String> mList;
        String url;
        String name;
        boolean isShowSpinner;
        Context mContext;
        WaitDialog mSpinner;

        public GetTitleList(String name, ArrayList<String> list, String url,
                            boolean isShowSpinner, Context ctx) {
            this.mList = list;
            this.url = url;
            this.name = name;
            this.isShowSpinner = isShowSpinner;
            this.mContext = ctx;
            // Without a context no WaitDialog is created.
            if (mContext != null)
                mSpinner = new WaitDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                        new URL(com.valsavel.streamgenie.utils.gaming.Util.BASE_GAME_URL + url).openStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) { // Title;TitlePath;URLOfEmulator;PackageOfEmulator;ExtractPath
                    // Blank lines are skipped, and once mList holds ROW_COUNT titles the remaining
                    // lines are read but ignored.
                    if (!inputLine.isEmpty() && mList.size() < ROW_COUNT) {

                        List<Game> mGameList = new ArrayList<Game>();
                        // Eight category subfolders, so a line with a path produces 1 + 8 = 9 Game
                        // entries and one without a path produces 1.
                        String SubFolders[] = {"Platform", "Sports", "RolePlay", "Puzzle", "Fighting", "FlightSimulator", "Arcade", "Shootemup"};

                        Game item = new Game();

                        // A line "A;b;c;d;e" gives title A, data folder BASE_GAME_URL + "b/",
                        // image BASE_GAME_URL + "b/launch.png", emulator APK URL c, package d and
                        // extract path e; missing trailing fields are left unset.
                        String[] temp = inputLine.split(";");
                        if (temp.length > 0)
                            mList.add(temp[0]); // add Title

                        if (temp.length > 1) {
                            // The folder ends in "/" so file and subfolder names can be appended
                            // directly.
                            item.setDataFolder(com.valsavel.streamgenie.utils.gaming.Util.BASE_GAME_URL + temp[1] + "/"); // add path of title for download games
                            item.setImageURL(item.getDataFolder() + "launch.png");
                        }
                        if (temp.length > 2)
                            item.setURLOfEmulatorAPK(temp[2]); // Add URL of emulator package

                        if (temp.length > 3) {
                            item.setPackageOfEmulator(temp[3]); // Add Package of emulator

                        }
                        if (temp.length > 4) {
                            item.setExtratPath(temp[4]); // Add Extract path of emulator
                        }

                        mGameList.add(item);

                        //Add sub title folder
                        if (temp.length > 1) {
                            // Each category entry copies the main entry's emulator URL, package
                            // and extract path, and uses title.png from its own subfolder, e.g.
                            // BASE_GAME_URL + "b/Arcade/title.png".
                            for (String s : SubFolders) {

                                Game _item = new Game();
                                _item.setTitle(temp[0] + "/" + s);
                                _item.setDataFolder(item.getDataFolder() + s + "/");
                                _item.setURLOfEmulatorAPK(item.getURLOfEmulatorAPK());
                                _item.setPackageOfEmulator(item.getPackageOfEmulator());
                                _item.setExtratPath(item.getExtratPath());
                                _item.setImageURL(_item.getDataFolder() + "title.png");

                                mGameList.add(_item);

                            }
                        }

                        // Runs on the background thread, appending one row list per accepted line.
                        mGamingDataList.add(mGameList);
                    }

                }
                success = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("HomeFragment", "Url malformed");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("HomeFragment", "IO Exception");
                isNotFindLocalFile = true;
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {

            if (isShowSpinner)
                mSpinner.dismiss();
            if (success) {
                // The grid is built and the cache flag set only when exactly ROW_COUNT rows were
                // loaded; with fewer rows nothing is shown and the flag stays as it was.
                if (ROW_COUNT == mGamingDataList.size()) {
                    Utils.GAME_CACHE = true;
                    addVerticalLayout(mListView);
                }
            } else {
                Utils.Toast(mContext, "Downloading for " + name + " failed");
            }
        }

    }

    /**
     * Downloads an emulator APK to downloadedAppFile while pg shows progress, then asks the system
     * to install it.
     */
    private class DownloadGame extends AsyncTask<String, String, String> {

        String url;
        boolean success;

        private DownloadGame(String url) {
            // The progress dialog is shown from the constructor, so it appears on the thread that
            // creates the task.
            pg.setMessage("Downloading... ");
            pg.setCancelable(false);
            pg.show();
            this.url = url;
            this.success = false;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream input = null;
            try {

                URL url = new URL(this.url);

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // Overwrites the single shared APK path.
                output = new FileOutputStream(downloadedAppFile); // file

                byte data[] = new byte[4096];
                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) { // only if total length is known
                        // The long total keeps total * 100 from overflowing int for large files;
                        // e.g. 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25, and values above
                        // 100 are clamped if the server under-reports the length.
                        int percent = (int) (total * 100 / fileLength);
                        if (percent > 100)
                            percent = 100;
                        // Called directly on the worker thread rather than through
                        // publishProgress, so the method posts its own work to the UI thread.
                        onProgressUpdate(percent);
                    } else {
                        Log.d("Game: ", "Downloading without knowing file size");
                        // 0 stands for an unknown total and shows the message without a
                        // percentage.
                        onProgressUpdate(0);
                    }
                    output.write(data, 0, count);
                }
                // Set only after the last chunk is written; every early return or exception leaves
                // it false.
                success = true;
                return "ok";
            } catch (Exception e) {
                return e.getMessage();
            } finally {
                try {
                    // A return inside finally replaces the value returned by try or catch, skips
                    // the disconnect below, and leaves success unchanged.
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (Exception ignored) {
                    return ignored.getMessage();
                }

                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed before either outcome is shown.
            pg.dismiss();
            if (success) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A file URI with the APK MIME type hands the downloaded file to the system
                // package installer; FLAG_ACTIVITY_NEW_TASK starts it as a new task.
                intent.setDataAndType(Uri.fromFile(downloadedAppFile),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                Utils.Toast(mContext, "Downloading failed. Please try to install again.");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removes the APK from a previous download before the new one is written.
            if (downloadedAppFile.exists()) {
                // delete existing file to overwrite
                downloadedAppFile.delete();
            }

        }

        /**
         * Takes an int rather than varargs, so this is an ordinary method, not an AsyncTask
         * callback; it updates the dialog through the activity's runOnUiThread.
         */
        protected void onProgressUpdate(final int percent) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A percent of 0 means the total is unknown or nothing has been counted yet,
                    // so no number is shown.
                    if (percent == 0) {
                        pg.setMessage("Downloading... ");
                    } else {
                        pg.setMessage("Downloading... " + percent + "%");
                    }
                }

            });

        }
    }
}
