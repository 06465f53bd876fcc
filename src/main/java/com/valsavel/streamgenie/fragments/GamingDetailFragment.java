/*
 * Shows the games of one category in a grid, loaded from a details.txt list under the category's
 * data folder, and downloads and starts the chosen game. Remote-control keys and taps move a
 * highlight index that the adapter paints and that selectFocus turns into the current game.
 * Running a game first checks for its emulator package. If it is missing, DownloadGame fetches and
 * opens the emulator APK. Otherwise DownloadUpdate saves the game archive in the Downloads folder,
 * and MovingOfFiles copies it into the emulator's folder and offers to launch it. The public item
 * field must be set before the view is created, because initViews and GetGameList read it.
 */
package com.valsavel.streamgenie.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.WaitDialog;
import com.valsavel.streamgenie.utils.gaming.Game;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

public class GamingDetailFragment extends BaseFragment {
    private TextView mTxtTitle, mGroupTitle, mTxtDescription;
    private GridView mGridViewTitle, mGridViewContent;
    private RelativeLayout mMenu;
    /**
     * Backing list for the grid; the adapter holds this same list object, so GetGameList only
     * appends to it and then notifies the adapter.
     */
    private List<Game> mGameList;
    private GameAdapter mContentAdapter;
    private DisplayImageOptions mOpt;
    private ImageLoader mImgLoader = ImageLoader.getInstance();
    private ImageView mImgViewTitle;
    /**
     * Index of the highlighted grid cell. The key handler, selectFocus and GameAdapter.getView all
     * read and write it, so the highlight, the scroll position and the title panel stay in step.
     */
    private int CURRENT_CONTENT_ID = 0;

    private String downloadFilename = "app.apk";
    /**
     * Assigned in onCreateView; DownloadGame writes the emulator APK here and hands it to the
     * package installer.
     */
    private File downloadedAppFile;
    private File DownloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private String UpdateFileName = "update.zip";
    /**
     * Holds the game archive while it downloads; MovingOfFiles copies it to the emulator folder
     * and then deletes it.
     */
    private File updateFile = new File(DownloadFolder, UpdateFileName);

    /**
     * Game that Enter, a double tap or a logo tap acts on; selectFocus sets it only for positions
     * inside the list.
     */
    private Game mCurrentItem;
    /**
     * Together with mLastPosition, tells a double tap on the same cell apart from a single tap.
     */
    private long mLastClickTime = 0;
    private int mLastPosition = 0;
    /**
     * Category whose title, data folder and emulator settings the games inherit; it must be
     * non-null before onCreateView runs.
     */
    public Game item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_gaming_detail,
                container, false);
        mMenu = (RelativeLayout) mView.findViewById(R.id.menu_bg);
        mGroupTitle = (TextView) mView.findViewById(R.id.group_title);
        mGridViewContent = (GridView) mView.findViewById(R.id.grid_content);
        mGridViewTitle = (GridView) mView.findViewById(R.id.grid_category);
        mTxtTitle = (TextView) mView.findViewById(R.id.textview_title_title);
        mTxtDescription = (TextView) mView
                .findViewById(R.id.textview_title_description);
        mImgViewTitle = (ImageView) mView.findViewById(R.id.imageview_tilte_logo);

        // Text sizes are raw pixels derived from screen height; for example a 1080 px tall screen
        // gives a 43 px title (1080 / 25) on large screens.
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT
                / 25);
        mGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT
                / 24);
        mTxtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Utils.DEVICE_HEIGHT / 32);

        // Smaller devices get bigger divisors' inverse: on the same 1080 px screen the title
        // becomes 56 px (1080 / 19).
        if (!Utils.isLargeThanTablet(mContext)) {
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    Utils.DEVICE_HEIGHT / 19);
            mGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT
                    / 18);
            mTxtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    Utils.DEVICE_HEIGHT / 25);
        }

        // Uses the default logo while loading, for an empty URL and on failure; images are cached
        // on disk only and decoded as RGB_565, which uses two bytes per pixel.
        mOpt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo).cacheInMemory(false)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Disk cache is capped at 1 MiB with MD5-hashed file names, and LIFO order loads the most
        // recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                mContext).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(1048576)
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        mImgLoader.init(config);

        // Must be set here before any DownloadGame runs, since that task reads and deletes this
        // file.
        downloadedAppFile = new File(DownloadFolder, downloadFilename);

        mGameList = new ArrayList<Game>();
        mContentAdapter = new GameAdapter(mGameList);
        mGridViewContent.setAdapter(mContentAdapter);

        // Tapping the fragment background toggles the menu-active flag that the grid's click
        // handler checks before reacting.
        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mContext.CURRENT_MENU_ID_ACTIVE) {
                    mContext.onActiveMenuItem();
                } else {
                    mContext.onDeactiveMenuItem();
                }
            }
        });

        initViews();

        return mView;
    }

    /**
     * Handles only key releases. Up and down step by 8 positions and left and right by 1, each
     * clamped to the list, and the result is passed to selectFocus; centre and Enter run the
     * current game. It returns true for every event, including ones it ignores.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_DPAD_UP:
                    // Stays put if the step would go below zero; for example 10 moves to 2, but 5
                    // stays at 5.
                    if ((CURRENT_CONTENT_ID - 8) >= 0) {
                        CURRENT_CONTENT_ID = CURRENT_CONTENT_ID - 8;
                    }
                    selectFocus(CURRENT_CONTENT_ID);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Moves only if the target index exists; with 20 games, 10 moves to 18 but 13
                    // stays because 21 is past the end.
                    if (mContentAdapter != null
                            && mContentAdapter.getCount() > (CURRENT_CONTENT_ID + 8)) {
                        CURRENT_CONTENT_ID = CURRENT_CONTENT_ID + 8;
                    }
                    selectFocus(CURRENT_CONTENT_ID);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (CURRENT_CONTENT_ID > 0) {
                        CURRENT_CONTENT_ID = CURRENT_CONTENT_ID - 1;
                    }
                    selectFocus(CURRENT_CONTENT_ID);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Stops at the last cell; with 20 games, index 19 does not advance.
                    if (mContentAdapter != null
                            && (mContentAdapter.getCount() - 1) > CURRENT_CONTENT_ID) {
                        CURRENT_CONTENT_ID = CURRENT_CONTENT_ID + 1;
                    }
                    selectFocus(CURRENT_CONTENT_ID);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    onRunAction();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Does nothing until selectFocus has chosen a game. With the emulator missing, it asks the
     * user to install it first; otherwise it goes straight to downloading the game archive.
     */
    private void onRunAction() {
        if(mCurrentItem != null) {
            if(!Utils.isPackageInstalled(mCurrentItem.getPackageOfEmulator(), mContext)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage(
                        "First we need to install the emulator. Once installed press \"Done\" rather than \"Open\" and we will download your game.")
                        .setPositiveButton("Install emulator", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // DownloadGame's constructor shows the progress dialog at once,
                                // before execute starts the background work.
                                new DownloadGame(mCurrentItem.getURLOfEmulatorAPK()).execute();
                            }
                        }).show();
            } else {
                new DownloadUpdate(mCurrentItem.getNameOfGame(), mCurrentItem.getDownloadURL()).execute();
            }

        }
    }

    private void initViews() {
        // Logo width is one eighth of the screen minus 6 dp, and height is width × 1000 / 666 in
        // integer math; for example a width of 231 px gives a height of 346 px.
        mImgViewTitle.getLayoutParams().width = (Utils.DEVICE_WIDTH / 8)
                - Utils.convertDpToPixels(6.0F, mContext);
        mImgViewTitle.getLayoutParams().height = (((Utils.DEVICE_WIDTH / 8)
                - Utils.convertDpToPixels(6.0F, mContext)) * 1000) / 666;
        mImgViewTitle.requestLayout();
        mGroupTitle.setText(item.getTitle());
        // Fetches the list only on the first view creation, because mGameList is rebuilt empty in
        // onCreateView just before this call.
        if (mGameList.size() == 0) {
            new GetGameList("Games", item.getDataFolder(), false, mContext).execute();
        }
        // The first tap swaps in the real click handler and forwards that same tap to it, so the
        // first tap is handled like every later one.
        mGridViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mGridViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mContext.CURRENT_MENU_ID_ACTIVE) {
                            long clickTime = System.currentTimeMillis();
                            // A second tap on the same cell within the system double-tap timeout
                            // runs the game; any other tap only moves the highlight.
                            if (clickTime - mLastClickTime < ViewConfiguration.getDoubleTapTimeout() && position == mLastPosition) {
                                onRunAction();
                            } else {
                                selectFocus(position);
                            }
                            mLastClickTime = clickTime;
                            mLastPosition = position;
                        }

                    }
                });
                // Sends the current tap to the listener just installed, so the first tap is not
                // lost.
                mGridViewContent.getOnItemClickListener().onItemClick(parent, view, position, id);
            }
        });

        mImgViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRunAction();
            }
        });
    }

    /**
     * Records the position, redraws the grid so getView moves the highlight, and scrolls to the
     * cell after 100 ms. The delayed task reads the field when it runs, so it scrolls to the
     * latest position. In-range positions also update the title text, the title image and
     * mCurrentItem.
     */
    public void selectFocus(int position) {
        if (mContentAdapter != null) {
            CURRENT_CONTENT_ID = position;
            mContentAdapter.notifyDataSetChanged();
            mGridViewContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGridViewContent.setSelection(CURRENT_CONTENT_ID);
                }
            }, 100);
            // Out-of-range positions, such as 0 on an empty list, keep the previous title and
            // current game.
            if(mGameList.size() > position) {
                mTxtTitle.setText(mGameList.get(position).getNameOfGame());
                mImgLoader.displayImage(mGameList.get(position).getImageURL(), mImgViewTitle, mOpt);
                mCurrentItem = mGameList.get(position);
            }
        }
    }

    /**
     * Downloads one game archive into updateFile while showing progress in the shared pg dialog,
     * then starts MovingOfFiles on success. Only the success flag decides what happens next; the
     * returned message string is not read.
     */
    private class DownloadUpdate extends AsyncTask<String, String, String> {

        boolean success = false;
        String url, name;

        private DownloadUpdate(String _name, String _url) {
            url = _url;
            name = _name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Downloading " + name + "... ");
            pg.setCancelable(false);
            pg.show();
            // Clears any archive left from an earlier run so a failed download cannot be mistaken
            // for a complete one.
            if (updateFile.exists()) {
                updateFile.delete();
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            if (!url.contains("http://") && !url.contains("https://")) {
                url = "http://" + url;
            }

            try {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Writing starts only after a 200 response, so any other status returns early with
                // success still false.
                output = new FileOutputStream(updateFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {// only if total length is known
                        // Called directly on the worker thread, so onProgressUpdate posts to the
                        // UI thread itself; for example 2048 of 8192 bytes gives 25.
                        onProgressUpdate((int) (total * 100 / fileLength));
                    } else {
                        onProgressUpdate(0);
                        Log.d("download status",
                                "Downloading without knowing file size");
                    }
                    output.write(data, 0, count);
                }
                // Set only after the whole stream has been read and written; any exception returns
                // with success false.
                success = true;
            } catch (Exception e) {
                return e.getMessage();
            } finally {
                try {
                    if (connection != null)
                        connection.disconnect();
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                } catch (Exception e) {
                    return e.getMessage();
                }
            }
            return "ok";
        }

        /**
         * A value of 0 shows the message without a percentage; this also happens while the rounded
         * percentage is still 0, for example after 4096 of 1,000,000 bytes.
         */
        protected void onProgressUpdate(final int percent) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (percent == 0) {
                        pg.setMessage("Downloading " + name + "... ");
                    } else {
                        pg.setMessage("Downloading " + name + "... " + percent + "%");
                    }
                }
            });
        }

        @Override
        protected void onPostExecute(String result) {

            // On success pg stays visible, because MovingOfFiles reuses it with a new message and
            // dismisses it when copying ends.
            if (success) {
                new MovingOfFiles().execute();
            } else {
                pg.dismiss();
                Utils.Toast(mContext, "Download failed");
            }
        }
    }

    /**
     * Copies the downloaded archive to external storage under the game's extract path as "<game
     * name>.zip", deletes the temporary file, and then offers to start the emulator or explains
     * the failure.
     */
    private class MovingOfFiles extends AsyncTask<Void, Void, Void> {
        boolean success = false;

        @Override
        protected void onPreExecute() {
            pg.setMessage("Please wait...");
            pg.setCancelable(false);
            pg.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Paths are built by string concatenation, so the extract path must start with a
                // separator and end with one for the archive name to land inside it; mkdir creates
                // only the last folder level.
                File folder = new File(Environment.getExternalStorageDirectory() + mCurrentItem.getExtratPath());
                if (!folder.exists()) {
                    folder.mkdir();
                }
                String romFileName = mCurrentItem.getNameOfGame() + ".zip";
                // Rejects game names that contain a path separator; for example "A/B" gives
                // "B.zip" from getName, which differs from "A/B.zip", so the copy is refused.
                if (!new File(romFileName).getName().equals(romFileName)) {
                    throw new IOException("Invalid game name: " + mCurrentItem.getNameOfGame());
                }
                File mRomFile = new File(Environment.getExternalStorageDirectory() + mCurrentItem.getExtratPath() + romFileName);
                if (mRomFile.exists()) {
                    mRomFile.delete();
                }

                InputStream in = new FileInputStream(updateFile);

                OutputStream out = new FileOutputStream(mRomFile);

                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();

                out.flush();
                out.close();

                // The temporary archive is deleted only after a complete copy; a failure leaves it
                // in Downloads.
                updateFile.delete();
                success = true;
            } catch (FileNotFoundException fnfe1) {
                Log.e("tag", fnfe1.getMessage());
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Guards the dismiss because this task can end after pg has already closed.
            if (pg != null && pg.isShowing()) {
                pg.dismiss();
            }
            if (success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mCurrentItem.getNameOfGame() + " has been downloaded\nwould you like to play it now?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Starts the emulator's launcher activity with request code 1; the
                                // game is not passed in the intent.
                                mContext.startActivityForResult(mContext.getPackageManager().getLaunchIntentForPackage(mCurrentItem.getPackageOfEmulator()), 1);
                            }
                        }).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Failed to install");
                builder.setMessage("Please ensure the Game is closed down and not running in the background before trying again. \nIf the problem persists restart your device and try again.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * Shows one logo cell per game in the list it was given, sized like the title logo and
     * highlighted when its position equals CURRENT_CONTENT_ID.
     */
    public class GameAdapter extends BaseAdapter {

        private final List<Game> mItems;

        public GameAdapter(List<Game> items) {
            // Keeps the caller's list object rather than a copy, so appending to mGameList changes
            // the adapter's data.
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell and its ViewHolder when one is given, so findViewById runs
            // once per inflated view.
            View res = convertView;
            ViewHolder holder;
            if (res == null) {
                res = mContext.getLayoutInflater().inflate(R.layout.item,
                        parent, false);
                holder = new ViewHolder();
                assert res != null;
                holder.mLogo = (ImageView) res.findViewById(R.id.logo);
                holder.mName = (TextView) res.findViewById(R.id.name);
                holder.mContainer = (LinearLayout) res
                        .findViewById(R.id.linearlayout_item_container);
                res.setTag(holder);
            } else {
                holder = (ViewHolder) res.getTag();
            }

            // Same size rule as the title logo: width is one eighth of the screen minus 6 dp, and
            // height is about 1.5 times the width.
            holder.mLogo.getLayoutParams().width = (Utils.DEVICE_WIDTH / 8)
                    - Utils.convertDpToPixels(6.0F, mContext);
            holder.mLogo.getLayoutParams().height = (((Utils.DEVICE_WIDTH / 8)
                    - Utils.convertDpToPixels(6.0F, mContext)) * 1000) / 666;
            holder.mLogo.requestLayout();

            mImgLoader.displayImage(mItems.get(position).getImageURL(),
                    holder.mLogo, mOpt);

            // The name text is sized, but it is hidden further down, so only the logo shows.
            holder.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    Utils.DEVICE_HEIGHT / 29);

            if (!Utils.isLargeThanTablet(mContext)) {
                holder.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Utils.DEVICE_HEIGHT
                                / 22);
            }
            holder.mName.setText(mItems.get(position).getNameOfGame());

            // Every cell is repainted on notifyDataSetChanged, which is how selectFocus moves the
            // highlight.
            if (CURRENT_CONTENT_ID == position) {
                holder.mContainer.setBackgroundColor(getResources().getColor(
                        R.color.colorHighLight));
            } else {
                holder.mContainer.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.mName.setVisibility(View.GONE);
            holder.mLogo.setVisibility(View.VISIBLE);
            return res;
        }

    }

    /**
     * Reads details.txt from the category's data folder URL and turns each non-empty line into a
     * Game of the form name;download URL;image URL. Each game copies the emulator settings from
     * the fragment's item. On success it fills the grid and selects the first game.
     */
    public class GetGameList extends AsyncTask<String, String, String> {

        String url, name;
        ArrayList<String> mList;
        List<Game> games = new ArrayList<Game>();
        boolean isShowSpinner, isNotFindLocalFile = false, success = false;
        WaitDialog mSpinner;
        /**
         * Shadows the fragment's mContext inside this task; initViews passes the fragment's own
         * context in.
         */
        Context mContext;

        public GetGameList(String name, String url,
                           boolean isShowSpinner, Context ctx) {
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
        protected String doInBackground(String... sUrl) {

            // The data folder is joined to "details.txt" directly, so it must end with a slash.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                        new URL(url + "details.txt").openStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    if (!inputLine.isEmpty()) {
                        Game temp = new Game();
                        // Every game shares the category's emulator APK, emulator package and
                        // extract path; only the name, download URL and image differ.
                        temp.setDataFolder(item.getDataFolder());
                        temp.setURLOfEmulatorAPK(item.getURLOfEmulatorAPK());
                        temp.setPackageOfEmulator(item.getPackageOfEmulator());
                        temp.setExtratPath(item.getExtratPath());
                        // Missing trailing fields are left unset; for example "Name;link" gives a
                        // game with no image URL, and the image loader then shows the default
                        // logo.
                        String strTemp[] = inputLine.split(";");
                        if (strTemp.length > 0) {
                            temp.setNameOfGame(strTemp[0]);
                        }
                        if (strTemp.length > 1) {
                            temp.setDownloadURL(strTemp[1]);
                        }
                        if (strTemp.length > 2) {
                            temp.setImageURL(strTemp[2]);
                        }
                        games.add(temp);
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
            // Returns "ok" even after an exception; onPostExecute relies only on success.
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            // Games read before an I/O error are still appended, but the adapter is notified only
            // on success.
            mGameList.addAll(games);
            if (isShowSpinner) {
                mSpinner.dismiss();
            }
            if (success) {
                mContentAdapter.notifyDataSetChanged();
                selectFocus(0);
            } else {
                Utils.Toast(mContext, "Downloading for " + name + " failed");
            }
        }
    }

    /**
     * Downloads the emulator APK into downloadedAppFile, opens the system installer for it, and
     * then waits for the user to press Next before downloading the game.
     */
    private class DownloadGame extends AsyncTask<String, String, String> {

        boolean success;
        String url;

        /**
         * Runs on the thread that creates the task, so the progress dialog is already visible
         * before execute is called.
         */
        private DownloadGame(String _url) {
            pg.setMessage("Downloading... ");
            pg.setCancelable(false);
            pg.show();
            url = _url;
            success = false;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(downloadedAppFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {// only if total length is known
                        // Clamped to 100 because the server may report a length smaller than the
                        // bytes actually sent.
                        int per = (int) (total * 100 / fileLength);
                        if(per > 100){
                            per = 100;
                        }
                        onProgressUpdate(per);
                    } else {
                        Log.d("Game: ",
                                "Downloading without knowing file size");
                        onProgressUpdate(0);
                    }
                    output.write(data, 0, count);
                }
                success = true;
            } catch (Exception e) {
                return e.getMessage();
            } finally {
                // Streams are closed before the connection is disconnected; a close failure
                // returns early and skips the disconnect.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    return e.getMessage();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            pg.dismiss();
            if (success) {
                // Opens the downloaded file with the package-archive type so the system installer
                // handles it, in a new task.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(downloadedAppFile),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Please click Next to continue.")
                        .setPositiveButton("Next", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Pressing Next while the emulator is still not installed opens
                                // the installer again; once it is installed, the game archive
                                // download starts.
                                if (!Utils.isPackageInstalled(mCurrentItem.getPackageOfEmulator(), mContext)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(downloadedAppFile),
                                            "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                } else {
                                    dialog.dismiss();
                                    new DownloadUpdate(mCurrentItem.getNameOfGame(), mCurrentItem.getDownloadURL()).execute();
                                }

                            }
                        }).show();
            } else {
                Utils.Toast(mContext, "Downloading failed. Please try to install again.");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removes any earlier APK so the installer never opens a partial or stale file.
            if (downloadedAppFile.exists()) {
                downloadedAppFile.delete();
            }
        }

        /**
         * Same as DownloadUpdate's progress handler: it posts to the UI thread and shows no
         * percentage for 0.
         */
        protected void onProgressUpdate(final int percent) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (percent == 0) {
                        pg.setMessage("Downloading... ");
                    } else {
                        pg.setMessage("Downloading... " + percent + "%");
                    }
                }
            });
        }
    }

    /**
     * Caches the child views of one grid cell; it is stored as the cell's tag in getView.
     */
    static class ViewHolder {
        ImageView mLogo;
        TextView mName;
        LinearLayout mContainer;
    }

}
