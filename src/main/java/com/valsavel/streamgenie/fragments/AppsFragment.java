/*
 * Loads a catalogue of Android apps from plain-text files under Constants.BASE_URL, shows it as
 * rows, and launches or downloads and installs the selected app. On first show, onActivityCreated
 * starts GetRowCount and GetTitleList. GetRowCount then starts one GetDataList per row, and the
 * layout is built once mAppsDataList holds ROW_COUNT lists. Key presses and the active button move
 * the CURRENT_ITEM_ID selection or call onRunAction. onRunAction starts an installed package, or,
 * after two confirmation dialogs, runs DownloadApp, which saves the APK to the public Downloads
 * folder and opens the package installer.
 */
package com.valsavel.streamgenie.fragments;

import android.app.AlertDialog;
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
import com.valsavel.streamgenie.utils.Constants;
import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.WaitDialog;
import com.valsavel.streamgenie.utils.apps.App;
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

public class AppsFragment extends BaseFragment {

    // Downloading APP
    private String downloadFilename = "app.apk";
    /**
     * Target path for every APK download, set in onCreateView, so DownloadApp relies on
     * onCreateView having run; each download reuses the same app.apk name.
     */
    private File downloadedAppFile;
    /**
     * Resolved when the fragment object is constructed, pointing at the shared public Downloads
     * directory on external storage.
     */
    private File DownloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    /**
     * The lists are created once per instance, so they survive view re-creation; onActivityCreated
     * reads an empty mAppsDataList as "nothing loaded yet".
     */
    public AppsFragment() {
        this.mAppsTitleList = new ArrayList<>();
        this.mAppsDataList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base, container, false);
        mListView = (LinearLayout) v.findViewById(R.id.listview_main);
        mListView.setOnTouchListener(mTouchListener());
        mLayoutContainer = (RelativeLayout) v.findViewById(R.id.main_container);
        mActiveBtn = (LinearLayout) v.findViewById(R.id.active_layout);
        // Every logo falls back to default_logo while loading, for an empty URI and on failure;
        // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory.
        mOpt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2) so decoding yields to the UI;
        // LIFO serves the most recently requested logo first; disk cache files are named by MD5 of
        // the URL, capped at 1 MB.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(1 * 1024 * 1024) // 1 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration
        mImgLoader.init(config);
        //Downloading APP
        downloadedAppFile = new File(DownloadFolder, downloadFilename);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Row count and titles are fetched as independent tasks; the data rows are requested later
        // by GetRowCount once the count is known.
        if (mAppsDataList.size() == 0) {
            new GetRowCount("Row count", "apps/rows.txt", false, mContext).execute();
            new GetTitleList("Title", mAppsTitleList, "apps/title.txt", false, mContext).execute();
        } else {
            // APPS_CACHE is set by GetDataList after all rows arrive; the layout is then rebuilt
            // from the held data with the selection reset to -1,-1 (nothing selected) and a fresh
            // 20-entry trace_column.
            if (Utils.APPS_CACHE) {
                this.trace_column = new int[20];
                this.CURRENT_ITEM_ID[0] = -1;
                this.CURRENT_ITEM_ID[1] = -1;
                addVerticalLayout(mListView);
            } else {
                // Clearing before refetching keeps new rows from being appended after stale ones,
                // which would break GetDataList's ROW_COUNT == size test.
                mAppsTitleList.clear();
                mAppsDataList.clear();
                new GetRowCount("Row count", "apps/rows.txt", false, mContext).execute();
                new GetTitleList("Title", mAppsTitleList, "apps/title.txt", false, mContext).execute();
            }
        }
        // Mirrors the centre/Enter key: with the menu active it runs the selected item or, with
        // nothing selected, calls onMoveDownToTop; otherwise it activates the menu item.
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
     * Only key releases act, so a held key triggers once; every event, any key or action, is
     * reported as handled by returning true.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from row 0, or with no rows at all, hands focus back to the menu instead
                    // of moving the selection.
                    if (CURRENT_ITEM_ID[0] == 0 || mRowList.size() == 0) {
                        mContext.onDeactiveMenuItem();
                    } else {
                        onMoveTopToDown();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    onMoveDownToTop();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    onMoveRightToLeft();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    onMoveLeftToRight();
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Centre and Enter do nothing while the menu is not active.
                    if (mContext.CURRENT_MENU_ID_ACTIVE) {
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

        // Silently does nothing when the selected row or column lies past the loaded lists.
        if (mAppsDataList.size() > CURRENT_ITEM_ID[0] &&
                mAppsDataList.get(CURRENT_ITEM_ID[0]).size() > CURRENT_ITEM_ID[1]) {

            // Semicolon separates the stored fields, so titles must not contain it
            if (mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getTitle() != null)
                mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).setTitle(mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getTitle().replace(";", ","));

            // Rebuilds the App as one record in the same logo;title;apk;package;genre order that
            // GetDataList parses, e.g. "logo;My App;apk;com.example.app;Tools"; a null field
            // becomes the text "null".
            final String content =
                    mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getLogoURL() + ";" +
                            mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getTitle() + ";" +
                            mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getAPKUrl() + ";" +
                            mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getPackage() + ";" +
                            mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getGenre();

            final String package_id = mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getPackage();
            // For an installed package the used-apps record is written even when no launch intent
            // exists.
            if (Utils.isPackageInstalled(package_id, mContext)) {
                Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(package_id);
                // Installed packages without a launcher activity have no launch intent
                if (launchIntent != null) {
                    startActivityForResult(launchIntent, 1);
                }
                Utils.writeFavoriteTxtList(Utils.USED_APPS_TXT_FILENAME, content, mContext);
            } else {    // App is not installed, offer to download it
                // Two dialogs in sequence: an offer, then a disclaimer; only pressing "I AGREE"
                // starts the download.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getTitle() + " is not currently installed on this device.\nWould you like to download it now?")
                        .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage("General disclaimer: By downloading or using you are agreeing that the author takes no responsibility for the content or reliability of any of the addons included. " +
                                        "The author does not host, distribute or have any control over any of the content that may be provided by any addon. " +
                                        "It is the users responsibility to ensure the legality of use within their country.")
                                        .setPositiveButton("I AGREE", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The APK URL is read from the selection as it stands when
                                        // "I AGREE" is pressed, and the record is saved when the
                                        // download starts, not when it succeeds.
                                        new DownloadApp().execute(mAppsDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getAPKUrl());
                                        Utils.writeFavoriteTxtList(Utils.USED_APPS_TXT_FILENAME, content, mContext);
                                    }
                                }).show();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * Fetches a text file and appends each line, unparsed, to the given list; in this file it
     * fills mAppsTitleList.
     */
    public class GetTitleList extends AsyncTask<String, String, String> {

        String url;
        ArrayList<String> mList;
        String name;
        boolean isShowSpinner;
        boolean isNotFindLocalFile = false;
        boolean success = false;
        Context mContext;
        WaitDialog mSpinner;

        public GetTitleList(String name, ArrayList<String> list, String url, boolean isShowSpinner, Context ctx) {
            mList = list;
            this.url = url;
            this.name = name;
            this.isShowSpinner = isShowSpinner;
            mContext = ctx;
            mSpinner = new WaitDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The path is appended to BASE_URL, e.g. "apps/title.txt"; try-with-resources closes
            // the reader on every path.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    mList.add(inputLine);
                }
                // success is set only after the whole file is read; lines added before an
                // IOException stay in the list.
                success = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("HomeFragment", "Url malformed");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("HomeFragment", "IO Exception");
                isNotFindLocalFile = true;
            }
            // The return value is constant; the outcome travels in success.
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if (isShowSpinner) mSpinner.dismiss();
            // Failure shows a toast naming the task, e.g. "Downloading for Title failed".
            if (!success) {
                Utils.Toast(mContext, "Downloading for " + name + " failed");
            }
        }
    }

    /**
     * Reads the number of row files, then starts one GetDataList per row.
     */
    public class GetRowCount extends AsyncTask<String, String, String> {
        int row_count;
        String url;
        String name;
        boolean isShowSpinner;
        BaseAdapter adapter;
        boolean isNotFindLocalFile = false;
        boolean success = false;
        Context mContext;
        WaitDialog mSpinner;

        public GetRowCount(String name, String url, boolean isShowSpinner, Context ctx) {
            this.url = url;
            this.name = name;
            this.isShowSpinner = isShowSpinner;
            mContext = ctx;
            mSpinner = new WaitDialog(mContext);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Each line overwrites row_count, so the last line wins: a file holding "3"
                    // gives 3; a non-numeric line throws NumberFormatException, which is not among
                    // the caught exceptions.
                    row_count = Integer.parseInt(inputLine);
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
            // Assigned even on failure, leaving ROW_COUNT at 0.
            ROW_COUNT = row_count;
            if (isShowSpinner) mSpinner.dismiss();
            if (success) {
                if (adapter != null) adapter.notifyDataSetChanged();
                // Row files are numbered from 1: ROW_COUNT 3 requests apps/row1.txt, row2.txt and
                // row3.txt, and each task appends its list when it finishes, so row order follows
                // task completion.
                for (int i = 0; i < ROW_COUNT; i++) {
                    new GetDataList("Data", mAppsDataList, "apps/row" + (i + 1) + ".txt", false, mContext).execute();
                }
            } else {
                Utils.Toast(mContext, "Downloading for " + name + " failed");
            }
        }
    }

    /**
     * Parses one row file of semicolon-separated records into App objects and appends the row to
     * the shared list.
     */
    public class GetDataList extends AsyncTask<String, String, String> {

        String url;
        ArrayList<List<App>> mList;
        List<App> data;
        String name;
        boolean isShowSpinner;
        boolean isNotFindLocalFile = false;
        boolean success = false;
        Context mCtx;
        WaitDialog mSpinner;

        public GetDataList(String name, ArrayList<List<App>> list, String url, boolean isShowSpinner, Context ctx) {
            mList = list;
            this.url = url;
            this.name = name;
            this.isShowSpinner = isShowSpinner;
            mCtx = ctx;
            data = new ArrayList<>();
            // The spinner is only created when a context is present.
            if (mCtx != null) mSpinner = new WaitDialog(mCtx);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    // Blank lines are skipped, and missing trailing fields stay unset;
                    // String.split drops trailing empty strings, so "logo;Title;;;" yields two
                    // fields and sets only logo and title.
                    if (!inputLine.isEmpty()) {
                        App item = new App();
                        String[] temp = inputLine.split(";");
                        if (temp.length > 0) item.setLogoURL(temp[0]);
                        if (temp.length > 1) item.setTitle(temp[1]);
                        if (temp.length > 2) item.setAPKUrl(temp[2]);
                        if (temp.length > 3) item.setPackage(temp[3]);
                        if (temp.length > 4) item.setGenre(temp[4]);
                        data.add(item);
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
            // The row is appended even when its download failed, so a failed row still counts
            // toward the size, as an empty list.
            mList.add(data);
            if (isShowSpinner) mSpinner.dismiss();
            if (success) {
                // With ROW_COUNT 3, only the task whose append makes the size 3 builds the layout,
                // and only if that task itself succeeded.
                if (ROW_COUNT == mAppsDataList.size()) {
                    Utils.APPS_CACHE = true;
                    addVerticalLayout(mListView);
                }
            } else {
                Utils.Toast(mCtx, "Downloading for " + name + " failed");
            }
        }
    }

    // Install app after download
    public class DownloadApp extends AsyncTask<String, String, String> {

        /**
         * Set only after the whole body has been written; onPostExecute decides by this flag, not
         * by the returned string.
         */
        boolean success = false;

        /**
         * Shows the non-cancelable progress dialog as soon as the task is constructed, on the
         * creating thread, here a dialog click handler.
         */
        private DownloadApp() {
            pg.setMessage("Downloading... ");
            pg.setCancelable(false);
            pg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            InputStream in = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // params[0] is the APK URL taken from the selected App.
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 reply returns early, e.g. "Server returned HTTP 404 Not Found",
                    // leaving success false; finally still disconnects.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                in = connection.getInputStream();
                // Overwrites whatever is at downloadedAppFile.
                output = new FileOutputStream(downloadedAppFile);
                byte data[] = new byte[4096];
                long total = 0;
                // Copies in 4 KB chunks; total is a long so total * 100 cannot overflow on large
                // files: 2,048,000 of 8,192,000 bytes gives 25.
                while ((count = in.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        onProgressUpdate((int) (total * 100 / fileLength));
                    else {
                        // An unknown length (-1) reports progress 0, which shows the message
                        // without a percentage.
                        onProgressUpdate(0);
                        Log.d("Media Player: ", "Downloading without knowing file size");
                    }
                    output.write(data, 0, count);
                }
                success = true;
            } catch (Exception e) {
                // Any failure returns its message; the finally block still closes the streams.
                return e.getMessage();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (in != null)
                        in.close();
                } catch (Exception e) {
                    // A return inside finally replaces the value returned by the try and skips the
                    // disconnect below.
                    return e.getMessage();
                }
                if (connection != null)
                    connection.disconnect();
            }
            return "ok";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // mkdirs on the APK path creates the Downloads folder and, if nothing is there yet, a
            // directory named app.apk; the exists/delete step then removes that empty directory or
            // an earlier downloaded file, leaving the parent folders.
            downloadedAppFile.mkdirs();
            if (downloadedAppFile.exists()) {
                downloadedAppFile.delete();
            }
        }

        /**
         * Takes an int, so it overloads rather than overrides AsyncTask's onProgressUpdate;
         * doInBackground calls it directly on the worker thread, hence the hop through
         * runOnUiThread.
         */
        protected void onProgressUpdate(final int progress) {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    // 0 covers both unknown-length downloads and percentages that truncate to 0,
                    // e.g. 40 of 10,000 bytes.
                    if (progress == 0)
                        pg.setMessage("Downloading... ");
                    else
                        pg.setMessage("Downloading... " + progress + "%");
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed for both outcomes.
            pg.dismiss();
            if (success) {
                //All is good
                // prompt for installation
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(downloadedAppFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppsFragment.this.startActivity(intent);
            } else {
                //Errors
                Utils.Toast(mContext, "Download failed");
            }
        }
    }
}
