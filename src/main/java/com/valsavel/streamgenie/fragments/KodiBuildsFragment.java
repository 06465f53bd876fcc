/*
 * Shows a grid of downloadable media-player builds and drives the full install of the chosen
 * build. onActivityCreated fetches a row count and a title list from Constants.BASE_URL, then one
 * task per row fills the shared mKodiDataList; once all rows have arrived the layout is built and
 * Utils.KODI_CACHE marks the data as reusable. Pressing enter on an item starts a chain of
 * AsyncTasks, each launched from the previous one's onPostExecute: check the player app is
 * installed and current, compare the item with the title stored in preferences, download the build
 * zip, wipe old addon and userdata folders, extract the zip into the player's data folder, write a
 * splash image and an RSS feed file, then offer to launch. The steps share the progress dialog pg
 * and the files updateFile and downloadedFile, and several re-read the selection from
 * CURRENT_ITEM_ID rather than receiving it as an argument.
 */
package com.valsavel.streamgenie.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.Html;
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
import com.valsavel.streamgenie.utils.kodi.KodiItem;
import com.valsavel.streamgenie.utils.kodi.Util;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class KodiBuildsFragment extends BaseFragment {

    /**
     * Name of the private SharedPreferences file that holds the title of the last installed build
     * under the key "Title".
     */
    public static String buildPref = "BuildPref";
    /**
     * The player APK is saved as downloadedFile in the public Downloads folder and handed to the
     * package installer from there.
     */
    private File DownloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private String DownloadFileName = Util.MEDIA_PLAYER_FILE_NAME;
    private File downloadedFile = new File(DownloadFolder, DownloadFileName);
    private int MediaPlayerSize = -1;
    private String UpdateFileName = "update.zip";
    /**
     * Build archive written by DownloadUpdate, read by ExtractFiles and deleted once
     * PrepareSplashAndRssFeed finishes; update() does nothing unless this file exists.
     */
    private File updateFile = new File(DownloadFolder, UpdateFileName);
    /**
     * External data folder of the player package, set in onCreateView and used as the extraction
     * root; the subfolder below it is chosen per call from Util.checkOSVersion().
     */
    private File XBMCPath;
    private SharedPreferences pre;
    /**
     * Both are reset by CheckVersion before each comparison.
     */
    private int localID = -1;
    private String localVersion = "";

    /**
     * Starts with empty shared lists; onActivityCreated treats an empty data list as the signal to
     * fetch everything from the server.
     */
    public KodiBuildsFragment() {
        mKodiTitleList = new ArrayList<String>();
        mKodiDataList = new ArrayList<List<KodiItem>>();
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the grid container, the active-item button and the touch handler from the base layout,
     * opens the build preferences and configures the image loader used for item logos.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base, container, false);
        mListView = (LinearLayout) v.findViewById(R.id.listview_main);
        mListView.setOnTouchListener(mTouchListener());
        mLayoutContainer = (RelativeLayout) v.findViewById(R.id.main_container);
        mActiveBtn = (LinearLayout) v.findViewById(R.id.active_layout);
        pre = mContext.getSharedPreferences(buildPref, Activity.MODE_PRIVATE);
        XBMCPath = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE);
        // Items without a logo, or whose logo is still loading or fails, show
        // R.drawable.default_logo; RGB_565 uses two bytes per pixel instead of four, halving
        // bitmap memory.
        mOpt = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo).showImageOnFail(R.drawable.default_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // LIFO makes the most recently requested logos load first, and Md5 naming turns each image
        // URL into a fixed-length cache file name.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(1024 * 1024) // 1 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        mImgLoader.init(config);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty data list means nothing has been fetched yet; both requests run and GetRowCount
        // then starts the per-row loads.
        if (mKodiDataList.size() == 0) {
            new GetRowCount("Row count", "kodi/rows.txt", false, getActivity()).execute();
            new GetTitleList("Title", mKodiTitleList, "kodi/title.txt", false, getActivity()).execute();
        } else {
            // KODI_CACHE is set once the final row has been loaded, so the cached rows are reused
            // here: the column trace (20 entries) and the selection (-1, -1, meaning nothing
            // selected) are reset before the layout is rebuilt.
            if (Utils.KODI_CACHE) {
                trace_column = new int[20];
                CURRENT_ITEM_ID[0] = -1;
                CURRENT_ITEM_ID[1] = -1;
                addVerticalLayout(mListView);
            } else {
                // Stale data is cleared first because GetTitleList and GetDataList only append to
                // these lists.
                mKodiTitleList.clear();
                mKodiDataList.clear();
                new GetRowCount("Row count", "kodi/rows.txt", false, getActivity()).execute();
                new GetTitleList("Title", mKodiTitleList, "kodi/title.txt", false, getActivity()).execute();
            }
        }
        mActiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the menu already has focus, a selected item is run; with no selection (row
                // -1) the press moves focus down into the grid instead. Otherwise the press just
                // activates the menu.
                if (mContext.CURRENT_MENU_ID_ACTIVE) {
                    if (CURRENT_ITEM_ID[0] > -1)
                        onRunAction();
                    else
                        onMoveDownToTop();
                } else {
                    mContext.onActiveMenuItem();
                }
            }
        });

    }

    /**
     * Consumes every key event and acts only on key-up, so the matching key-down never reaches
     * other handlers. Up from the first row, or with no rows at all, returns focus to the menu;
     * enter and center behave like a click on mActiveBtn.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP)
            return true;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (CURRENT_ITEM_ID[0] == 0 || mRowList.size() == 0) {
                    mContext.onDeactiveMenuItem();
                } else
                    onMoveTopToDown();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                onMoveDownToTop();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                onMoveLeftToRight();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                onMoveRightToLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (mContext.CURRENT_MENU_ID_ACTIVE) {
                    if (CURRENT_ITEM_ID[0] > -1) {
                        onRunAction();
                    } else {
                        onMoveDownToTop();
                    }
                }
                break;

        }

        return true;
    }

    /**
     * Starts the install chain for the selected item, then records that item in the used-builds
     * list. With the player installed, -1 from Util.checkOSVersion() shows only an unsupported
     * message and anything else runs CheckPlayerVersion; without the player, the Download button
     * starts downloadMediaPlayer.
     */
    public void onRunAction() {

        if (Utils.isPackageInstalled(Util.MEDIA_PLAYER_PACKAGE, mContext)) {

            if (Util.checkOSVersion() == -1) {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(mContext);
                alertadd.setCancelable(true);
                String message = "\u201cSorry, we do not support this version of Android";
                alertadd.setMessage(Html.fromHtml(message));
                alertadd.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertadd.show();
            } else {
                new CheckPlayerVersion().execute();
            }
        } else {
            AlertDialog.Builder alertadd = new AlertDialog.Builder(mContext);
            alertadd.setCancelable(true);
            alertadd.setMessage(Html.fromHtml("This section requires our kodi.<br><b>Press DONE once the kodi has installed</b>"));
            alertadd.setPositiveButton("Download", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new downloadMediaPlayer().execute(Util.MEDIA_PLAYER_LOCATION_URL);
                }
            });
            alertadd.show();
        }

        // This record is written straight away, while the dialogs and tasks above are still
        // pending, so the item is logged whether or not its install later completes.
        String id = "";
        String title = "";
        String url = "";
        String size = "";

        int index = 0;
        // The id slot holds the item's logo URL.
        id = mKodiDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getLogoURL();
        // Flattens row and column using the image count of the current row: row 1, column 2 with 5
        // images in row 1 gives 1 * 5 + 2 = 7.
        index = CURRENT_ITEM_ID[0] * mImageViewList.get(CURRENT_ITEM_ID[0]).size() + CURRENT_ITEM_ID[1];
        title = mKodiDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getTitle();
        url = mKodiDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getBuildURL();
        size = "" + mKodiDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getSize();
        String temp = (id + ";" + index + ";" + title + ";" + url + ";" + size);
        Utils.writeFavoriteTxtList(Utils.USED_KODIBUID_TXT_FILENAME, temp, mContext);
    }

    /**
     * Replaces the player app: the system uninstall screen opens and a non-cancelable dialog
     * waits. If the package is still there when Next is pressed (the uninstall was declined),
     * updateMediaPlayer runs again and reopens the uninstall screen; once it is gone, a fresh copy
     * is fetched with downloadMediaPlayer.
     */
    public void updateMediaPlayer() {
        Uri packageURI = Uri.parse("package:" + Util.MEDIA_PLAYER_PACKAGE);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);

        AlertDialog.Builder alertadd = new AlertDialog.Builder(mContext);
        alertadd.setCancelable(false);
        alertadd.setMessage("Please click Next to continue to update");
        alertadd.setPositiveButton("Next", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Utils.isPackageInstalled(Util.MEDIA_PLAYER_PACKAGE, mContext)) {
                    updateMediaPlayer();
                } else
                    new downloadMediaPlayer().execute(Util.MEDIA_PLAYER_LOCATION_URL);
            }
        });
        alertadd.show();
    }

    /**
     * Called after DeleteOldfiles; without updateFile nothing happens. The player is closed before
     * extraction so that its folder is not in use, which is what the extract failure dialog asks
     * the user to check.
     */
    private void update() {
        if (updateFile.exists()) {
            if (!XBMCPath.exists()) {
                XBMCPath.mkdir();
            }
            Utils.exitMediaPlayer(getActivity());
            new ExtractFiles().execute();
        }
    }

    /**
     * Removes the downloaded archive once the build has been set up, so the next install downloads
     * a new copy.
     */
    private void deleteUpdate() {
        updateFile.delete();
    }

    /**
     * Saves the selected build's title, which CheckVersion later compares with the selection to
     * choose between its two dialogs; commit() writes synchronously.
     */
    private void storeLocalID() {
        pre.edit().putString("Title", mKodiDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getTitle()).commit();
    }

    // create xml file and download splash
    private class PrepareSplashAndRssFeed extends AsyncTask<String, String, String> {

        /**
         * Fetches the splash image, decodes it and rewrites it as Splash.png in the player's media
         * folder, replacing any existing file. A stream that does not decode gives a null bitmap
         * and nothing is written; I/O errors are swallowed so the chain continues.
         */
        public void downloadSplashFromUrl() {
            try {
                URL url = new URL("http://www.mediabuilds.example/" + Constants.BASE_FOLDER + "/V5/kodi/splash.png");
                File mediaFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/media/");
                // A result of 2 selects the alternative data subfolder; the same choice is made
                // wherever a player data path is built in this class.
                if (Util.checkOSVersion() == 2) {
                    mediaFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/media/");
                }
                URLConnection conn = url.openConnection();
                InputStream in = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null)
                    return;

                if (!mediaFolder.exists())
                    mediaFolder.mkdir();

                File splash = new File(mediaFolder, "Splash.png");
                if (splash.exists())
                    splash.delete();

                FileOutputStream out = new FileOutputStream(splash);
                // PNG is lossless, so the quality value 90 has no effect on the written file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

                out.flush();
                out.close();

            } catch (IOException e) {

            }
        }

        /**
         * Rewrites RssFeeds.xml in the player's userdata folder with one feed set (id 1)
         * containing a single feed, updateinterval 30, read from feed.xml under
         * Constants.BASE_FOLDER on the build server.
         */
        public void generateRssFeed() {
            try {
                File userdataFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/userdata/");
                if (Util.checkOSVersion() == 2) {
                    userdataFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/userdata/");
                }
                // mkdirs creates any missing parents, since DeleteOldfiles may have removed the
                // whole userdata tree earlier in the chain.
                if (!userdataFolder.exists()) {
                    userdataFolder.mkdirs();
                }

                File RssFeedFile = new File(userdataFolder, "RssFeeds.xml");
                if (RssFeedFile.exists()) {
                    RssFeedFile.delete();
                }

                FileWriter writer = new FileWriter(RssFeedFile);
                String sBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + "<rssfeeds>\n" + " <!-- RSS feeds. To have multiple feeds, just add a feed to the set. You can also have multiple sets.  !-->\n" + " <!-- To use different sets in your skin, each must be called from skin with a unique id. !-->\n" + " <set id=\"1\">\n"

                        + " <feed updateinterval=\"30\">" + "http://www.mediabuilds.example/" + Constants.BASE_FOLDER + "/V5/kodi/feed.xml" + "</feed>\n" + " </set>\n" + "</rssfeeds>";
                writer.append(sBody);

                writer.flush();
                writer.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Both steps run one after the other on the background thread; the returned string is not
         * inspected.
         */
        @Override
        protected String doInBackground(String... arg0) {
            downloadSplashFromUrl();
            generateRssFeed();
            return "ok";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Preparing...");
            pg.setCancelable(false);
            pg.show();
        }

        /**
         * Final step of the install chain: the archive is deleted, the title stored for
         * CheckVersion, package and thumbnail caches cleared in the background, and the user
         * offered to launch the player.
         */
        @Override
        protected void onPostExecute(String result) {

            pg.dismiss();
            deleteUpdate();
            // The title is stored before the launch prompt, so the build counts as installed even
            // if the user answers No.
            storeLocalID();
            new DeleteAdditionalFiles().execute();
            AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
            alertadd.setMessage(mKodiDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getTitle() + " Build successfully installed. Would you like to launch it now?");
            alertadd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(Util.MEDIA_PLAYER_PACKAGE);
                    getActivity().startActivityForResult(launchIntent, 1);
                }
            });
            alertadd.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    // delete cached files
    private class DeleteAdditionalFiles extends AsyncTask<Void, Void, Void> {

        /**
         * Depth-first delete: children go before their directory because File.delete() fails on a
         * non-empty directory. listFiles() returns null for a directory it cannot read, which
         * throws here and is caught in doInBackground.
         */
        void DeleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles()) DeleteRecursive(child);
            fileOrDirectory.delete();
        }

        /**
         * Clears the player's addon package cache and thumbnail folder. Each folder has its own
         * try so a failure on the first still lets the second run; for checkOSVersion() values
         * other than 1 or 2 nothing is deleted.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (Util.checkOSVersion() == 1) {
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/addons/packages"));
                } else if (Util.checkOSVersion() == 2) {
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/addons/packages"));
                }
            } catch (Exception e) {

            }

            try {
                if (Util.checkOSVersion() == 1) {
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/userdata/thumbnails"));
                } else if (Util.checkOSVersion() == 2) {
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/userdata/thumbnails"));
                }
            } catch (Exception e) {

            }
            return null;
        }

    }

    // Extract update
    private class ExtractFiles extends AsyncTask<String, String, String> {
        /**
         * Set only after every entry has been written; onPostExecute reads it to pick the next
         * step or the failure dialog.
         */
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Extracting...0%");
            pg.setCancelable(false);
            pg.show();
        }

        /**
         * Streams each entry of updateFile into the player's data folder, creating directories as
         * needed and overwriting existing files. The ZipFile is opened only to get the entry count
         * used for the percentage.
         */
        @Override
        protected String doInBackground(String... arg) {
            try {
                ZipInputStream zin = new ZipInputStream(new FileInputStream(updateFile));
                String workingDir = XBMCPath.getAbsolutePath() + "/files/.kodi/";
                if (Util.checkOSVersion() == 2) {
                    workingDir = XBMCPath.getAbsolutePath() + "/files/.mygica/";
                }
                ZipEntry ze = null;
                int count = 0;
                int total = 0;
                ZipFile zip = new ZipFile(updateFile);
                byte[] buffer = new byte[4096];
                // Canonical paths resolve '..' and links, so an entry such as '../x' resolves
                // outside basePath and throws, ending extraction with success still false.
                String basePath = new File(workingDir).getCanonicalPath();
                while ((ze = zin.getNextEntry()) != null) {
                    File file = new File(workingDir, ze.getName());
                    String filePath = file.getCanonicalPath();
                    if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator))
                        throw new IOException("Entry is outside of the target directory: " + ze.getName());
                    // A directory entry needs itself to exist, a file entry needs its parent.
                    File dir = ze.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    if (ze.isDirectory()) {
                        // Directory entries count toward the total but post no progress.
                        total++;
                        continue;
                    }
                    FileOutputStream fout = new FileOutputStream(file);
                    while ((count = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                    total++;
                    // Percent of entries done, not of bytes: after 10 of 40 entries, 10 * 100 / 40
                    // = 25.
                    int percent = total * 100 / zip.size();
                    // This calls the int overload below directly rather than AsyncTask's
                    // publishProgress, so that method posts to the UI thread itself.
                    onProgressUpdate(percent);
                }
                zin.close();
                zip.close();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "ok";
        }

        /**
         * On success the splash and feed step follows; otherwise the user is told to close the
         * player and try again.
         */
        @Override
        protected void onPostExecute(String result) {
            pg.dismiss();
            if (success) {
                new PrepareSplashAndRssFeed().execute();
            } else {
                AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
                alertadd.setTitle("Failed to extract");
                alertadd.setMessage("Please ensure Media Player is closed down and not running in the background before trying again. \nIf the problem persists restart your device and try again.");
                alertadd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }

        /**
         * Runs on the worker thread, so the dialog text is changed through runOnUiThread; it
         * relies on the fragment still being attached, since getActivity() is called here.
         */
        protected void onProgressUpdate(final int i) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pg.setMessage("Extracting... " + i + "%");
                }
            });

        }
    }

    // Delete old files before extracting the update
    private class DeleteOldfiles extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog stays up through update(), and ExtractFiles then shows it again with its own
         * message.
         */
        @Override
        protected void onPreExecute() {
            pg.setMessage("Please wait...");
            pg.setCancelable(false);
            pg.show();
            super.onPreExecute();
        }

        void DeleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles()) DeleteRecursive(child);
            fileOrDirectory.delete();
        }

        /**
         * Removes the whole addons and userdata trees so the new build starts from an empty
         * profile; separate try blocks let the second delete run when the first fails.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try {
                if (Util.checkOSVersion() == 1) {
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/addons/"));
                } else if (Util.checkOSVersion() == 2) {
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/addons/"));
                }
            } catch (Exception e) {

            }

            try {
                if (Util.checkOSVersion() == 1) {
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/userdata/"));
                } else if (Util.checkOSVersion() == 2) {
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/userdata/"));
                }
            } catch (Exception e) {

            }

            return null;
        }

        /**
         * update() runs on the UI thread after both deletes and starts extraction only if
         * updateFile is present.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            update();
        }

    }


    // Download the build zip file
    private class DownloadUpdate extends AsyncTask<String, String, String> {

        /**
         * Set only after the whole body has been read; onPostExecute uses this flag, not the
         * returned message.
         */
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Downloading Build... ");
            pg.setCancelable(false);
            pg.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            String errormessage = "";
            // The selection is read again here, so CURRENT_ITEM_ID has to still point at the item
            // chosen in CheckVersion.
            String updateURL = mKodiDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getBuildURL();
            if (!updateURL.contains("http://") && !updateURL.contains("https://"))
                updateURL = "http://" + updateURL;
            try {
                URL url = new URL(updateURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // A non-200 response returns early with success false, which leads to the
                // 'Download failed' toast.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                // getContentLength() is -1 when the server sends no length; the size from the row
                // file is used instead, and a size of 0 or less gives the message without a
                // percentage.
                int fileLength = connection.getContentLength();
                if (fileLength == -1)
                    fileLength = mKodiDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getSize();

                input = connection.getInputStream();
                output = new FileOutputStream(updateFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (fileLength > 0)
                        onProgressUpdate((int) (total * 100 / fileLength));
                    else{
                        onProgressUpdate(0);
                        Log.d("download status","Downloading without knowing file size");
                    }
                    output.write(data, 0, count);
                }
                success = true;
                errormessage = "ok";
            } catch (Exception e) {
                errormessage = e.getMessage();

            } finally {
                // Cleanup runs on every path; a close error replaces the message but leaves
                // success as it was.
                try {
                    if (connection != null)
                        connection.disconnect();
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                } catch (Exception e2) {
                    errormessage = e2.getMessage();
                }
            }
            return errormessage;
        }

        /**
         * Zero is shown without a percent, so an unknown size does not read as 0%.
         */
        protected void onProgressUpdate(final int i) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(i==0){
                        pg.setMessage("Downloading Build... ");
                    }else {
                        pg.setMessage("Downloading Build... " + i + "%");
                    }
                }
            });

        }

        @Override
        protected void onPostExecute(String result) {
            // On success pg stays up and DeleteOldfiles takes over; on failure it is dismissed
            // here.
            if (success) {
                new DeleteOldfiles().execute();
            } else {
                pg.dismiss();
                Utils.Toast(getActivity(), "Download failed");
            }
        }
    }

    // Check whether the selected build is the one currently installed
    private class CheckVersion extends AsyncTask<String, String, String> {

        boolean success = false;

        /**
         * Clears the locally held id and version before the stored title is compared.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            localVersion = "";
            localID = -1;
        }

        @Override
        protected String doInBackground(String... arg) {
            // Preferences are normally opened in onCreateView; this reopens them if that has not
            // happened yet.
            if (pre == null) {
                pre = mContext.getSharedPreferences(buildPref, Activity.MODE_PRIVATE);
            }
            success = true;
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            // CheckPlayerVersion leaves pg showing when no player update is needed, so it is
            // closed here.
            if ((pg != null) && (pg.isShowing()))
                pg.dismiss();
            if (success) {
                // Matches on title only, against the title saved by storeLocalID after the last
                // install; with nothing saved, the empty default never equals a real title. Button
                // roles differ between the two dialogs: here Launch is positive and Install
                // negative, in the other dialog the reverse.
                if (mKodiDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getTitle().equals(pre.getString("Title", ""))) {
                    new AlertDialog.Builder(getActivity()).setMessage("Do you wish to launch current \u2018build\u2019 or install it again from a fresh start?").setNegativeButton("Install", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
                            // Install goes through this disclaimer on both paths; only I AGREE
                            // starts DownloadUpdate.
                            alertadd.setMessage("General disclaimer: By downloading or using you are agreeing that the author takes no responsibility for the content or reliability of any of the addons included. The author does not host, distribute or have any control over any of the content that may be provided by any addon. It is the users responsibility to ensure the legality of use within their country.");
                            alertadd.setPositiveButton("I AGREE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    new DownloadUpdate().execute();
                                }
                            }).show();
                        }
                    }).setPositiveButton("Launch", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Launch clears addon package and thumbnail caches in the background
                            // and starts the player as a new task with CLEAR_TOP and the HOME
                            // category.
                            new DeleteAdditionalFiles().execute();
                            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(Util.MEDIA_PLAYER_PACKAGE);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivityForResult(i, 0);
                        }
                    }).show();
                } else {
                    new AlertDialog.Builder(mContext).setMessage(mKodiDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getTitle() + " is not currently installed. Do you wish to install it or launch your current \u2018build\u2019?").setPositiveButton("Install", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder alertadd = new AlertDialog.Builder(getActivity());
                            alertadd.setMessage("General disclaimer: By downloading or using you are agreeing that the author takes no responsibility for the content or reliability of any of the addons included. The author does not host, distribute or have any control over any of the content that may be provided by any addon. It is the users responsibility to ensure the legality of use within their country.");
                            alertadd.setPositiveButton("I AGREE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    new DownloadUpdate().execute();
                                }
                            }).show();

                        }
                    }).setNegativeButton("Launch", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteAdditionalFiles().execute();
                            Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(Util.MEDIA_PLAYER_PACKAGE);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivityForResult(i, 0);
                        }
                    }).show();
                }
            }
        }
    }


    private class CheckPlayerVersion extends AsyncTask<String, String, String> {

        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Checking for updates...");
            pg.setCancelable(false);
            pg.show();
        }

        /**
         * Util.GetValueFromURL returns the latest player version code as text; an empty result is
         * treated as version 0.
         */
        @Override
        protected String doInBackground(String... arg) {

            String vc = Util.GetValueFromURL(Util.MEDIA_PLAYER_VERSION_URL);
            success = true;
            if (vc.isEmpty())
                vc = "0";
            return vc;
        }

        @Override
        protected void onPostExecute(String vc) {
            if (success) {
                int version_oode = 0;
                try {
                    version_oode = Integer.parseInt(vc);
                } catch (Exception e) {
                }
                // Text that is not a number leaves version 0. Example: remote 57 against installed
                // 56 shows the update prompt; 56 against 56 continues to CheckVersion with pg
                // still showing.
                if ((version_oode > Util.getMediaPlayerVersionCode(mContext))) {
                    pg.dismiss();
                    // Non-cancelable, so Update, which leads to updateMediaPlayer, is the only way
                    // out.
                    new AlertDialog.Builder(mContext).setCancelable(false).setMessage("There is a new update for your media player").setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateMediaPlayer();
                        }
                    }).show();
                } else {
                    new CheckVersion().execute();
                }
            }
        }
    }


    private class downloadMediaPlayer extends AsyncTask<String, String, String> {

        boolean success = false;

        @Override
        protected String doInBackground(String... urls) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                // urls[0] is not the APK itself: its content, read through Util.GetValueFromURL,
                // is the actual download URL.
                URL url = new URL(Util.GetValueFromURL(urls[0]));
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(downloadedFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // With no content length the dialog keeps its 'Downloading...' text and no
                    // percent is posted.
                    if (fileLength > 0)
                        onProgressUpdate((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                success = true;
            } catch (Exception e) {
                // An error returns its message with success still false, which shows the Retry
                // dialog.
                return e.getMessage();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (Exception ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String str) {
            pg.dismiss();
            if (success) {
                // The saved APK is opened in the system package installer via a file URI; the Next
                // dialog then checks whether installation happened.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(downloadedFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                AlertDialog.Builder alertadd = new AlertDialog.Builder(mContext);
                alertadd.setMessage("Please press Next to continue");
                alertadd.setPositiveButton("Next", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Once installed, the flow continues to CheckVersion; if not yet
                        // installed, the installer is opened again.
                        if (Utils.isPackageInstalled(Util.MEDIA_PLAYER_PACKAGE, mContext)) {
                            new CheckVersion().execute();

                            dialog.dismiss();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(downloadedFile), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }).show();


            } else {

                AlertDialog.Builder alertadd = new AlertDialog.Builder(mContext);
                alertadd.setMessage("Failed to download. Press try again.");
                alertadd.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry repeats the whole download, including resolving the APK URL again.
                        new downloadMediaPlayer().execute(Util.MEDIA_PLAYER_LOCATION_URL);

                    }
                }).show();

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Downloading...");
            pg.setCancelable(false);
            pg.show();
            // mkdirs creates the Downloads folders if missing, but also a directory at the APK
            // path itself when nothing is there; delete then removes that empty directory or an
            // old APK, leaving the path clear for FileOutputStream.
            downloadedFile.mkdirs();
            if (downloadedFile.exists())
                downloadedFile.delete();
        }

        /**
         * Called from the worker thread, so the message is set through runOnUiThread; zero means
         * no percentage is known.
         */
        protected void onProgressUpdate(final int i) {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if(i==0){
                        pg.setMessage("Downloading... ");
                    }else {
                        pg.setMessage("Downloading... " + i + "%");
                    }
                }
            });

        }
    }


    /**
     * Reads the number of rows from Constants.BASE_URL + url and then starts one GetDataList per
     * row: a file holding 3 fetches kodi/row1.txt, kodi/row2.txt and kodi/row3.txt.
     */
    public class GetRowCount extends AsyncTask<String, String, String> {
        int row_count;
        BaseAdapter adapter;
        String url;
        String name;
        boolean isShowSpinner;
        Context mContext;
        WaitDialog mSpinner;
        boolean isNotFindLocalFile = false;
        boolean success = false;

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

        /**
         * Each line is parsed and the last one wins, so the file is expected to hold a single
         * number; a failed request leaves row_count at 0 and success false.
         */
        @Override
        protected String doInBackground(String... arg0) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {
                String str;
                while ((str = in.readLine()) != null) {
                    row_count = Integer.parseInt(str);
                }
                success = true;
                return "ok";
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
            // ROW_COUNT is assigned even on failure, and is then 0.
            ROW_COUNT = row_count;
            if (isShowSpinner) {
                mSpinner.dismiss();
            }
            if (success) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // AsyncTask's default executor runs these tasks one at a time, so rows are
                // appended to mKodiDataList in file order.
                for (int i=0;i<ROW_COUNT;i++) {
                    new GetDataList("Data", mKodiDataList, "kodi/row"+(i+1)+".txt", false, mContext).execute();
                }
            } else {
                Utils.Toast(mContext, "Downloading for " + name + " failed");
            }
        }
    }


    /**
     * Appends every line of the title file to mList without clearing it, which is why
     * onActivityCreated clears the title list before reloading.
     */
    public class GetTitleList extends AsyncTask<String, String, String> {
        ArrayList<String> mList;
        String url;
        String name;
        boolean isShowSpinner;
        Context mContext;
        WaitDialog mSpinner;
        boolean isNotFindLocalFile = false;
        boolean success = false;

        public GetTitleList(String name, ArrayList<String> mList, String url, boolean isShowSpinner, Context ctx) {
            this.mList = mList;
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
        protected String doInBackground(String... arg0) {
            // Lines are added to the shared title list directly from the worker thread.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {
                String str;
                while ((str = in.readLine()) != null) {
                    mList.add(str);
                }
                success = true;
                return "ok";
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
            if (isShowSpinner) {
                mSpinner.dismiss();
            }
            if (!success) {
                Utils.Toast(mContext, "Downloading for " + name + " failed");
            }
        }
    }

    /**
     * Loads one row file into a list of KodiItem and, on the UI thread, appends that list as one
     * row to mList.
     */
    public class GetDataList extends AsyncTask<String, String, String> {
        ArrayList<List<KodiItem>> mList;
        String url;
        String name;
        boolean isShowSpinner;
        Context mCtx;
        WaitDialog mSpinner;
        List<KodiItem> data;
        boolean isNotFindLocalFile = false;
        boolean success = false;

        public GetDataList(String name, ArrayList<List<KodiItem>> mList, String url, boolean isShowSpinner, Context ctx) {
            this.mList = mList;
            this.url = url;
            this.name = name;
            this.isShowSpinner = isShowSpinner;
            mCtx = ctx;
            data = new ArrayList<KodiItem>();
            mSpinner = new WaitDialog(mCtx);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {
                String str;
                // Each non-empty line is 'logo;title;buildURL;size;family'; missing trailing
                // fields are left unset on the item. String.split drops trailing empty strings, so
                // 'a.png;My Build;;' yields only 2 fields.
                while ((str = in.readLine()) != null) {
                    if(!str.isEmpty()) {
                        KodiItem item = new KodiItem();
                        String[] temp = str.split(";");
                        if (temp.length > 0) {
                            item.setLogo(temp[0]);
                        }
                        if (temp.length > 1) {
                            item.setTitle(temp[1]);
                        }
                        if (temp.length > 2) {
                            item.setBuildURL(temp[2]);
                        }
                        if (temp.length > 3) {
                            try{
                                // A size that is not a number, such as 'abc', becomes -1, and
                                // DownloadUpdate then has no positive size to fall back on.
                                item.setSize(Integer.parseInt(temp[3]));
                            }catch (Exception e){
                                item.setSize(-1);
                            }
                        }
                        if (temp.length > 4) {
                            item.setFamily(temp[4]);
                        }
                        data.add(item);

                    }
                }
                success = true;
                return "ok";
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
            // The row is appended even when the fetch failed (it is then empty), so the list still
            // counts up toward ROW_COUNT.
            mList.add(data);
            if (isShowSpinner) {
                mSpinner.dismiss();
            }
            if (success) {
                // The successful task that brings the list to ROW_COUNT rows marks the cache
                // filled and builds the layout; with ROW_COUNT 3 that is the third row to arrive.
                if(ROW_COUNT == mKodiDataList.size()){
                    Utils.KODI_CACHE = true;
                    addVerticalLayout(mListView);
                }
            } else {
                Utils.Toast(mCtx, "Downloading for " + name + " failed");
            }
        }
    }

}
