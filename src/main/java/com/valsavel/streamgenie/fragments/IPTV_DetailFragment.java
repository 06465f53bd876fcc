/*
 * Shows one IPTV category: a grid of channels, movies or series, a header with the selected item's
 * logo, title and description, and, for live kinds, a programme guide. The public fields must be
 * set before onCreateView, because initViews ends by calling load. load builds the adapters and
 * calls selectFocus, which repaints highlights, fills the header, sets mCurrentItem and starts
 * ApplyChannelData to rebuild the guide. Key and click handlers mostly move the shared index
 * fields, then call selectFocus, onRunAction or onFavorite. For series, CATEGORY_REGION 1 shows
 * one tile per series, and 2 shows a season list beside that season's episodes.
 */
package com.valsavel.streamgenie.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsavel.streamgenie.PlayerActivity;
import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UItem;
import com.valsavel.streamgenie.utils.iptv.Util;
import com.valsavel.streamgenie.utils.iptv.XMLParser.ChannelItem;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class IPTV_DetailFragment extends BaseFragment {
    private RelativeLayout mMenu;
    private TextView mGroupTitle;
    private GridView mGridViewContent;
    private GridView mGridViewTitle;
    private TextView mTxtTitle;
    private TextView mTxtDescription;
    private ImageView mImgViewTitle;
    /**
     * The ImageLoader singleton. It is configured twice: first in onCreateView, then again in
     * initViews with a larger disk cache. Adapters and the header all display through it with
     * mOpt.
     */
    private ImageLoader mImgLoader = ImageLoader.getInstance();
    private ScrollView mScrollView;
    private LinearLayout mLayoutScrollContainer;

    /**
     * Selects the mode. Every branch in load, selectFocus, dispatchKeyEvent, the adapters and the
     * guide refresh compares it with IPTVFragment constants. It defaults to the movie mode.
     */
    public int ACTION = IPTVFragment.IPTV_ACTION_MOVIE;
    /**
     * The series name shown in the group header and stamped as the group title of each series
     * tile. In series mode load returns early while it is empty.
     */
    public String title = "";
    /**
     * When set in series mode, load finds the series by its name part before " - " rather than by
     * CURRENT_CONTENT_ID. getmM3UItemsWith then matches episodes against this item instead of the
     * saved tile.
     */
    public M3UItem favorite_item;

    private DisplayImageOptions mOpt;

    private ChannelAdapter mContentAdapter;
    private CategoryAdapter mCategoryAdapter;

    /**
     * Items shown in the content grid. In every mode except series it is the list the host
     * supplies. In series region 2 it is rebuilt per season by getmM3UItemsWith. selectFocus
     * indexes it directly by position.
     */
    public M3UItem[] mM3UItems;
    /**
     * Every episode entry of the series category, named like "Series - Season rest". It is sorted
     * by name, ignoring case, so grouping keeps the first entry of each series and season in
     * alphabetical order.
     */
    public List<M3UItem> mCategoryM3UItems;

    /**
     * Index of the selected cell in the content grid, in series tiles, episodes, or channels and
     * movies, depending on mode and region.
     */
    public int CURRENT_CONTENT_ID = 0;
    /**
     * Index of the selected entry in the season list. It drives the CategoryAdapter highlight.
     */
    private int CURRENT_CATEGORY_ID = 0;
    /**
     * Saves the series tile index while the season view is open. Back restores it into
     * CURRENT_CONTENT_ID, and getmM3UItemsWith reads it to know which series to filter.
     */
    public int TEMP_CONTENT_ID = 0;
    /**
     * 1 means the series tile grid; 2 means the season list beside the episode list. It only
     * matters when ACTION is the series mode.
     */
    public int CATEGORY_REGION = 1;
    /**
     * 1 means the season list owns selection; 2 means the content grid does. selectFocus uses it
     * to decide which grid receives setSelection.
     */
    public int CURRENT_ACTIVE_ELEMENT = 2;

    public RelativeLayout mParentLayout;
    public IPTV_SubMenuFragment mSubMenuFragment;
    public IPTVFragment mParentFragment;
    /**
     * In series mode only its size is read: load does nothing while it is empty.
     */
    public HashMap<String, M3UItem[]> mListMap;
    /**
     * Guide entries keyed by channel id and by channel name. ApplyChannelData points
     * mChannelDataMap at one of them per refresh, depending on whether the current item has an id.
     */
    public HashMap<String, ArrayList<ChannelItem>> mChannelDataMap_id;
    public HashMap<String, ArrayList<ChannelItem>> mChannelDataMap_name;
    public HashMap<String, ArrayList<ChannelItem>> mChannelDataMap;
    /**
     * One synthetic item per distinct series name, built by getValidCategoryM3UItemsWith; these
     * are the region 1 tiles.
     */
    private List<M3UItem> mValidCategoryM3UItems;
    /**
     * One episode entry per distinct season of the chosen series, carrying the series logo and
     * description; CategoryAdapter shows it as the season list.
     */
    private List<M3UItem> mValidSubCategoryM3UItems;

    /**
     * Time and position of the previous grid tap, used to treat a second tap on the same cell as
     * an activation.
     */
    private long mLastClickTime = 0;
    private int mLastPosition = 0;
    /**
     * True while a favourite dialog is showing; onRunAction does nothing until a dialog button
     * clears it.
     */
    private boolean IsOpenedFavoriteDialog = false;
    /**
     * The item whose details the header shows. Set by selectFocus, and read by onRunAction,
     * onFavorite and ApplyChannelData.
     */
    private M3UItem mCurrentItem;
    /**
     * At most one guide task is started at a time: callers create a new one only when this is null
     * or finished.
     */
    private ApplyChannelData mServiceApplyChanel;
    private Thread mThreadChannelData;
    private int mScrollY = 0;
    /**
     * True while the guide scroll view has focus in live modes. dispatchKeyEvent then ignores most
     * keys, and the first left or right key only clears it.
     */
    private boolean IsChannelDataFocused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The refresh thread ends with the fragment; a later view of it starts a new one.
        if (mThreadChannelData != null) {
            mThreadChannelData.interrupt();
            mThreadChannelData = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iptv_detail, container, false);

        mMenu = (RelativeLayout) view.findViewById(R.id.menu_bg);
        mGroupTitle = (TextView) view.findViewById(R.id.group_title);
        mGridViewContent = (GridView) view.findViewById(R.id.grid_content);
        mGridViewTitle = (GridView) view.findViewById(R.id.grid_category);
        mTxtTitle = (TextView) view.findViewById(R.id.textview_title_title);
        mTxtDescription = (TextView) view.findViewById(R.id.textview_title_description);
        mImgViewTitle = (ImageView) view.findViewById(R.id.imageview_tilte_logo);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
        mLayoutScrollContainer = (LinearLayout) view.findViewById(R.id.linearlayout_scroll_container);

        // Sizes scale with the device height in pixels. With DEVICE_HEIGHT 1080, the title is 1080
        // / 25 = 43 px and the description 1080 / 32 = 33 px, using integer division.
        mScrollView.getLayoutParams().height = ELEMENT_HEIGHT - Utils.DEVICE_HEIGHT / 40;
        mScrollView.requestLayout();
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 25);
        mGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 24);
        mTxtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 32);

        // Below the tablet threshold, larger fractions replace the values above, for example a
        // 1080 / 19 = 56 px title and a shorter scroll view.
        if(!Utils.isLargeThanTablet(mContext))
        {
            mScrollView.getLayoutParams().height = ELEMENT_HEIGHT - Utils.DEVICE_HEIGHT / 19;
            mScrollView.requestLayout();
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 19);
            mGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 18);
            mTxtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 25);
        }

        // Created before initViews, because load, which initViews calls, fills and reads both
        // lists.
        mValidCategoryM3UItems = new ArrayList<M3UItem>();
        mValidSubCategoryM3UItems = new ArrayList<M3UItem>();

        // The default logo stands in while loading, for an empty URI and on failure. RGB_565
        // stores 2 bytes per pixel instead of 4 for ARGB_8888.
        mOpt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // A 1 MB disk cache with LIFO order, so the most recently requested image loads first.
        // initViews later replaces both the options and this configuration.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        mImgLoader.init(config);

        // Sorted in place on the list object the field holds, before load groups it, so series
        // tiles and seasons come out alphabetically.
        if(mCategoryM3UItems!=null){
            Collections.sort(mCategoryM3UItems, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    M3UItem p1 = (M3UItem) o1;
                    M3UItem p2 = (M3UItem) o2;
                    return p1.getChannelName().compareToIgnoreCase(p2.getChannelName());
                }
            });
        }

        // The root must be focusable in touch mode and hold focus, or its key listener would not
        // receive the back key.
        view.setFocusableInTouchMode(true);
        view .requestFocus();
        // The back key is handled on key-up. It returns true, consuming the event, only when going
        // from the season view back to the series grid. Otherwise it returns false so the host
        // handles back after the parent flags are cleared; a detail opened from a sub-menu hands the
        // keys back to that sub-menu. The same logic is repeated on the
        // content grid, the season grid and the scroll view, and all four copies must stay in
        // step.
        view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v,
                                 int keyCode, KeyEvent event) {
                boolean IsProcess = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if(ACTION == IPTVFragment.IPTV_ACTION_TVSHOW) {
                                if(favorite_item != null) {

                                }
                                else {
                                    if (CATEGORY_REGION == 1) {
                                        if(mParentLayout != null)
                                            mParentLayout.setVisibility(View.VISIBLE);
                                        if(mParentFragment != null) {
                                            mParentFragment.IsSubMenu = mSubMenuFragment != null;
                                            mParentFragment.IsDetailFragment = false;
                                            if (mSubMenuFragment != null)
                                                mSubMenuFragment.IsDetailFragment = false;
                                        }
                                    } else {
                                        // Restoring TEMP_CONTENT_ID reselects the series tile that
                                        // was opened, and resetting CURRENT_CATEGORY_ID starts the
                                        // next season view at its first season. load then rebuilds
                                        // the region 1 grid.
                                        CATEGORY_REGION = 1;
                                        CURRENT_CONTENT_ID = TEMP_CONTENT_ID;
                                        TEMP_CONTENT_ID = 0;
                                        CURRENT_CATEGORY_ID = 0;
                                        load();
                                        IsProcess = true;
                                    }
                                }
                            } else {
                                if(mParentLayout != null)
                                    mParentLayout.setVisibility(View.VISIBLE);
                                if(mParentFragment != null){
                                    mParentFragment.IsSubMenu = mSubMenuFragment != null;
                                    mParentFragment.IsDetailFragment = false;
                                    if (mSubMenuFragment != null)
                                        mSubMenuFragment.IsDetailFragment = false;
                                }
                            }
                            break;
                    }
                }
                return IsProcess;
            }
        });

        // While mContext reports the menu item inactive, a tap on the root only activates it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mContext.CURRENT_MENU_ID_ACTIVE) {
                    mContext.onActiveMenuItem();
                }
            }
        });

        initViews();

        // Only one refresh thread runs per fragment life. A later onCreateView reuses the
        // existing field; onDestroy ends it.
        if (mThreadChannelData == null) {
            mThreadChannelData = new Thread(new TimeRunner());
            mThreadChannelData.start();
        } else if (mThreadChannelData.isInterrupted()) {
            mThreadChannelData.start();
        }

        return view;
    }

    // Periodically refreshes the programme guide of the selected channel.
    class TimeRunner implements Runnable {
        @Override
        public void run() {

            // Sleep clears the interrupt flag when it throws, so the catch below sets it again,
            // letting this check end the loop.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Waits 15 minutes (1000 * 60 * 15 = 900000 ms) before the refresh and another
                    // 15 after it. Successive refreshes are therefore 30 minutes apart.
                    Thread.sleep(1000 * 60 * 15);
                    // Skips the refresh while the fragment is not attached to its activity.
                    if(isAdded()) {
                        if ((ACTION == IPTVFragment.IPTV_ACTION_LIVETV || ACTION == IPTVFragment.IPTV_ACTION_SPORTS || ACTION == IPTVFragment.IPTV_ACTION_ADULT_LIVE) && mChannelDataMap_id != null && mChannelDataMap_name != null) {
                            // An AsyncTask instance runs only once, so each refresh creates a new
                            // ApplyChannelData. One is never started while another is still
                            // pending or running.
                            if(mServiceApplyChanel == null || mServiceApplyChanel.getStatus() == Status.FINISHED) {
                                mServiceApplyChanel = new ApplyChannelData();
                                mServiceApplyChanel.execute();
                            }
                        }
                    }
                    Thread.sleep(1000 * 60 * 15);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {

                }
            }
        }
    }

    private void initViews() {
        // A first tap selects a cell. A second tap on the same cell within the double-tap timeout
        // plus 1000 ms runs onRunAction. For example, with a 300 ms timeout the window is 1300 ms.
        mGridViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mContext.CURRENT_MENU_ID_ACTIVE) {
                    long clickTime = System.currentTimeMillis();
                    if (clickTime - mLastClickTime < ViewConfiguration
                            .getDoubleTapTimeout() + 1000) {
                        if (position == mLastPosition)
                            onRunAction();
                        else {
                            CURRENT_CONTENT_ID = position;
                            CURRENT_ACTIVE_ELEMENT = 2;
                            selectFocus(position);
                        }
                    } else {
                        CURRENT_CONTENT_ID = position;
                        CURRENT_ACTIVE_ELEMENT = 2;
                        selectFocus(position);
                    }

                    // Recorded on every tap, so a tap on a different cell restarts the double-tap
                    // window from that cell.
                    mLastClickTime = clickTime;
                    mLastPosition = position;
                } else {
                    mContext.onActiveMenuItem();
                }
            }
        });

        mGridViewContent.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v,
                                 int keyCode, KeyEvent event) {
                boolean IsProcess = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if(ACTION == IPTVFragment.IPTV_ACTION_TVSHOW) {
                                if(favorite_item != null) {

                                }
                                else {
                                    if (CATEGORY_REGION == 1) {
                                        if(mParentLayout != null)
                                            mParentLayout.setVisibility(View.VISIBLE);
                                        if(mParentFragment != null) {
                                            mParentFragment.IsSubMenu = mSubMenuFragment != null;
                                            mParentFragment.IsDetailFragment = false;
                                            if (mSubMenuFragment != null)
                                                mSubMenuFragment.IsDetailFragment = false;
                                        }
                                    } else {
                                        CATEGORY_REGION = 1;
                                        CURRENT_CONTENT_ID = TEMP_CONTENT_ID;
                                        TEMP_CONTENT_ID = 0;
                                        CURRENT_CATEGORY_ID = 0;
                                        load();
                                        IsProcess = true;
                                    }
                                }
                            } else {
                                if(mParentLayout != null)
                                    mParentLayout.setVisibility(View.VISIBLE);
                                if(mParentFragment != null){
                                    mParentFragment.IsSubMenu = mSubMenuFragment != null;
                                    mParentFragment.IsDetailFragment = false;
                                    if (mSubMenuFragment != null)
                                        mSubMenuFragment.IsDetailFragment = false;
                                }
                            }
                            break;
                    }
                }
                return IsProcess;
            }
        });


        // Picking a season resets the episode index to 0 and rebuilds the content grid with that
        // season's episodes. The rebuild only happens when seasons exist.
        mGridViewTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mContext.CURRENT_MENU_ID_ACTIVE) {
                    CURRENT_CATEGORY_ID = position;
                    CURRENT_ACTIVE_ELEMENT = 1;
                    CURRENT_CONTENT_ID = 0;
                    // Notified before the rebuild so the highlight moves to the new
                    // CURRENT_CATEGORY_ID.
                    mCategoryAdapter.notifyDataSetChanged();
                    if (mValidSubCategoryM3UItems.size() > 0) {
                        mM3UItems = getmM3UItemsWith(position);
                        mContentAdapter = new ChannelAdapter(mM3UItems);
                        mGridViewContent.setAdapter(mContentAdapter);
                        selectFocus(CURRENT_CONTENT_ID);
                    }
                } else {
                    mContext.onActiveMenuItem();
                }

            }
        });

        mGridViewTitle.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v,
                                 int keyCode, KeyEvent event) {
                boolean IsProcess = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if(ACTION == IPTVFragment.IPTV_ACTION_TVSHOW) {
                                if(favorite_item != null) {

                                }
                                else {
                                    if (CATEGORY_REGION == 1) {
                                        if(mParentLayout != null)
                                            mParentLayout.setVisibility(View.VISIBLE);
                                        if(mParentFragment != null) {
                                            mParentFragment.IsSubMenu = mSubMenuFragment != null;
                                            mParentFragment.IsDetailFragment = false;
                                            if (mSubMenuFragment != null)
                                                mSubMenuFragment.IsDetailFragment = false;
                                        }
                                    } else {
                                        CATEGORY_REGION = 1;
                                        CURRENT_CONTENT_ID = TEMP_CONTENT_ID;
                                        TEMP_CONTENT_ID = 0;
                                        CURRENT_CATEGORY_ID = 0;
                                        load();
                                        IsProcess = true;
                                    }
                                }
                            } else {
                                if(mParentLayout != null)
                                    mParentLayout.setVisibility(View.VISIBLE);
                                if(mParentFragment != null){
                                    mParentFragment.IsSubMenu = mSubMenuFragment != null;
                                    mParentFragment.IsDetailFragment = false;
                                    if (mSubMenuFragment != null)
                                        mSubMenuFragment.IsDetailFragment = false;
                                }
                            }
                            break;
                    }
                }
                return IsProcess;
            }
        });

        mScrollView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean IsProcess = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                            if (ACTION == IPTVFragment.IPTV_ACTION_TVSHOW) {
                                if(favorite_item != null) {

                                }
                                else {
                                    if (CATEGORY_REGION == 1) {
                                        if(mParentLayout != null)
                                            mParentLayout.setVisibility(View.VISIBLE);
                                        if(mParentFragment != null) {
                                            mParentFragment.IsSubMenu = mSubMenuFragment != null;
                                            mParentFragment.IsDetailFragment = false;
                                            if (mSubMenuFragment != null)
                                                mSubMenuFragment.IsDetailFragment = false;
                                        }
                                    } else {
                                        CATEGORY_REGION = 1;
                                        CURRENT_CONTENT_ID = TEMP_CONTENT_ID;
                                        TEMP_CONTENT_ID = 0;
                                        CURRENT_CATEGORY_ID = 0;
                                        load();
                                        IsProcess = true;
                                    }
                                }
                            } else {
                                if(mParentLayout != null)
                                    mParentLayout.setVisibility(View.VISIBLE);
                                if(mParentFragment != null){
                                    mParentFragment.IsSubMenu = mSubMenuFragment != null;
                                    mParentFragment.IsDetailFragment = false;
                                    if (mSubMenuFragment != null)
                                        mSubMenuFragment.IsDetailFragment = false;
                                }
                            }
                            break;
                    }
                }
                return IsProcess;
            }
        });

        // These options enable memory caching and replace the ones built in onCreateView. They are
        // the options the adapters and header use from here on.
        mOpt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        // A 50 MB disk cache (50 * 1024 * 1024 = 52428800 bytes), again with LIFO loading.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        mImgLoader.init(config);

        // Tapping the header logo acts like Enter. A long press on it, or on a grid cell, opens
        // the favourite dialog.
        mImgViewTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext.CURRENT_MENU_ID_ACTIVE) {
                    onRunAction();
                } else {
                    mContext.onActiveMenuItem();
                }
            }
        });

        mImgViewTitle.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mContext.CURRENT_MENU_ID_ACTIVE) {
                    onFavorite();
                } else {
                    mContext.onActiveMenuItem();
                }
                return true;
            }
        });

        mGridViewContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                if (mContext.CURRENT_MENU_ID_ACTIVE) {
                    // The menu action is stored as a string and parsed to compare it with
                    // mContext.ACTION_IPTV. Only that menu selects the cell and offers a
                    // favourite.
                    if (Integer
                            .parseInt(mContext.mListMenuAction.get(mContext.CURRENT_MENU_ID)) == mContext.ACTION_IPTV) {
                        CURRENT_CONTENT_ID = position;
                        CURRENT_ACTIVE_ELEMENT = 2;
                        selectFocus(position);
                        onFavorite();
                    }
                } else {
                    mContext.onActiveMenuItem();
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        // Runs last, so the listeners and mOpt are ready when load calls selectFocus and displays
        // images.
        load();
    }

    /**
     * Does nothing while a favourite dialog is open. For live TV and sports it appends the item to
     * the used-IPTV list before playing. For series it plays only in region 2; in region 1 it
     * opens the season view of the tile at CURRENT_CONTENT_ID.
     */
    public void onRunAction() {
        if (!IsOpenedFavoriteDialog) {
            if(ACTION == IPTVFragment.IPTV_ACTION_LIVETV || ACTION == IPTVFragment.IPTV_ACTION_SPORTS) {
                // The record joins fields with ';', so semicolons inside fields become commas; for
                // example "News; Live" becomes "News, Live". The item itself is changed, so the
                // header text changes too.
                if(mCurrentItem.getGroupTitle() != null)
                    mCurrentItem.setGroupTitle(mCurrentItem.getGroupTitle().replace(";", ","));
                if(mCurrentItem.getChannelName() != null)
                    mCurrentItem.setChannelName(mCurrentItem.getChannelName().replace(";", ","));
                if(mCurrentItem.getDescription() != null)
                    mCurrentItem.setDescription(mCurrentItem.getDescription().replace(";", ","));
                // Five fields in this order: logo, group, stream, name, description.
                String content = mCurrentItem.getLogoURL() + ";" +
                        mCurrentItem.getGroupTitle() + ";" +
                        mCurrentItem.getStreamURL() + ";" +
                        mCurrentItem.getChannelName() + ";" +
                        mCurrentItem.getDescription();

                Utils.writeFavoriteTxtList(Utils.USED_IPTV_TXT_FILENAME, content, mContext);
            }
            if(ACTION != IPTVFragment.IPTV_ACTION_TVSHOW) {
                playVideo(mCurrentItem);
            }
            else if (CATEGORY_REGION == 2){
                playVideo(mCurrentItem);
            } else {
                // The region is switched before load, so load takes the season-view branch and
                // builds seasons for the tile at CURRENT_CONTENT_ID.
                CATEGORY_REGION = 2;
                if(mValidCategoryM3UItems != null && mValidCategoryM3UItems.size() > CURRENT_CONTENT_ID)
                    load();
            }
        }
    }

    /**
     * Three cases write to the favourites file: a movie (only the movie mode), a series tile in
     * region 1, and the opened series in region 2. The dialogs cannot be cancelled, so only their
     * two buttons clear IsOpenedFavoriteDialog.
     */
    public void onFavorite() {
        if(ACTION == IPTVFragment.IPTV_ACTION_MOVIE && mCurrentItem != null) {
            IsOpenedFavoriteDialog = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setMessage("Would you like to add '" + mCurrentItem.getChannelName() + "' to favourite list?");
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    IsOpenedFavoriteDialog = false;
                }
            });
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mCurrentItem.getGroupTitle() != null){
                        mCurrentItem.setGroupTitle(mCurrentItem.getGroupTitle().replace(";", ","));
                    }
                    if(mCurrentItem.getChannelName() != null){
                        mCurrentItem.setChannelName(mCurrentItem.getChannelName().replace(";", ","));
                    }
                    if(mCurrentItem.getDescription() != null){
                        mCurrentItem.setDescription(mCurrentItem.getDescription().replace(";", ","));
                    }

                    // Six fields: logo, name, a full movie URL built like playVideo's, name again,
                    // description and ACTION. The name appears twice.
                    String content = mCurrentItem.getLogoURL() + ";" +
                            mCurrentItem.getChannelName() + ';' +
                            Util.IPTV_SERVER_URL +
                            "movie/" +
                            Util.IPTV_USERNAME +
                            "/" +
                            Util.IPTV_PASSWORD +
                            "/" +
                            mCurrentItem.getStreamURL() + ";" +
                            mCurrentItem.getChannelName() + ";" +
                            mCurrentItem.getDescription() + ";" +
                            ACTION;

                    Utils.writeFavoriteTxtList(Utils.FAVORITE_TXT_FILENAME, content, mContext);
                    Utils.Toast(mContext, "success");
                    IsOpenedFavoriteDialog = false;
                }
            });
            builder.show();
        }
        if(ACTION == IPTVFragment.IPTV_ACTION_TVSHOW) {
            if(CATEGORY_REGION == 1) {
                if(mValidCategoryM3UItems.size() > CURRENT_CONTENT_ID) {
                    IsOpenedFavoriteDialog = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setCancelable(false);
                    // Only the series part of the name is shown; "Show - S01 E02" gives "Show".
                    builder.setMessage("Would you like to add '" + mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getChannelName().split(" - ")[0] + "' to favourite list?");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            IsOpenedFavoriteDialog = false;
                        }
                    });
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getChannelName() != null){
                                mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).setChannelName(mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getChannelName().replace(";", ","));
                            }
                            if(mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getGroupTitle() != null){
                                mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).setGroupTitle(mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getGroupTitle().replace(";", ","));
                            }
                            if(mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getDescription() != null){
                                mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).setDescription(mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getDescription().replace(";", ","));
                            }
                            // In series records the fourth field is the literal text "null",
                            // because concatenating a null reference yields it. The sixth field is
                            // ACTION.
                            String content = mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getLogoURL() + ";" +
                                    mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getGroupTitle() + ";" +
                                    mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getChannelName() + ";" +
                                    null + ";" +
                                    mValidCategoryM3UItems.get(CURRENT_CONTENT_ID).getDescription() + ";" +
                                    ACTION;

                            Utils.writeFavoriteTxtList(Utils.FAVORITE_TXT_FILENAME, content, mContext);
                            Utils.Toast(mContext, "success");
                            IsOpenedFavoriteDialog = false;
                        }
                    });
                    builder.show();
                }
            } else {
                // The series is taken from the first season entry, which carries the series logo
                // and description copied in getValidSubCategoryM3UItems. The selected season does
                // not change it.
                if(mValidSubCategoryM3UItems.size() > 0){
                    IsOpenedFavoriteDialog = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setCancelable(false);
                    builder.setMessage("Would you like to add '" + mValidSubCategoryM3UItems.get(0).getChannelName().split(" - ")[0] + "' to favourite list?");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            IsOpenedFavoriteDialog = false;
                        }
                    });
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mValidSubCategoryM3UItems.get(0).getChannelName() != null){
                                mValidSubCategoryM3UItems.get(0).setChannelName(mValidSubCategoryM3UItems.get(0).getChannelName().replace(";", ","));
                            }
                            if(mValidSubCategoryM3UItems.get(0).getGroupTitle() != null){
                                mValidSubCategoryM3UItems.get(0).setGroupTitle(mValidSubCategoryM3UItems.get(0).getGroupTitle().replace(";", ","));
                            }
                            if(mValidSubCategoryM3UItems.get(0).getDescription() != null){
                                mValidSubCategoryM3UItems.get(0).setDescription(mValidSubCategoryM3UItems.get(0).getDescription().replace(";", ","));
                            }
                            String content = mValidSubCategoryM3UItems.get(0).getLogoURL() + ";" +
                                    mValidSubCategoryM3UItems.get(0).getGroupTitle() + ";" +
                                    mValidSubCategoryM3UItems.get(0).getChannelName() + ";" +
                                    null + ";" +
                                    mValidSubCategoryM3UItems.get(0).getDescription() + ";" +
                                    ACTION;

                            Utils.writeFavoriteTxtList(Utils.FAVORITE_TXT_FILENAME, content, mContext);
                            Utils.Toast(mContext, "success");
                            IsOpenedFavoriteDialog = false;
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * Returns early when there is nothing to show: series mode needs episodes, a non-empty
     * mListMap and a title; the other modes need a non-empty mM3UItems.
     */
    private void load() {
        if(ACTION == IPTVFragment.IPTV_ACTION_TVSHOW) {
            if (mCategoryM3UItems.size() == 0 || mListMap.size() == 0 || title.isEmpty())
                return;
        } else {
            if (mM3UItems == null || mM3UItems.length == 0)
                return;
        }
        if (ACTION == IPTVFragment.IPTV_ACTION_TVSHOW) {
            // Poster-shaped logo: width is DEVICE_WIDTH / 8 minus 6 dp, and height is width * 1000
            // / 666. With 1920 px and 9 px for 6 dp, this is 231 by 346.
            mImgViewTitle.getLayoutParams().width = Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6, mContext);
            mImgViewTitle.getLayoutParams().height = (Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6, mContext)) * 1000 / 666;
            mImgViewTitle.requestLayout();
            if(CATEGORY_REGION == 1) {
                // Region 1 is an 8-column grid of one tile per series, with the season list
                // hidden.
                mGridViewContent.setNumColumns(8);
                mGridViewContent.setGravity(Gravity.CENTER);
                mGroupTitle.setText(title);
                mGridViewTitle.setVisibility(View.GONE);
                getValidCategoryM3UItemsWith(mCategoryM3UItems);
                M3UItem temp[] = new M3UItem[mValidCategoryM3UItems.size()];
                for(int i = 0; i < mValidCategoryM3UItems.size(); i ++) {
                    temp[i] = mValidCategoryM3UItems.get(i);
                }
                mContentAdapter = new ChannelAdapter(temp);
                mGridViewContent.setAdapter(mContentAdapter);
            } else {
                // Region 2 is a one-column episode list, left-aligned beside the season list.
                mGridViewContent.setNumColumns(1);
                mGridViewContent.setGravity(Gravity.LEFT);
                mGroupTitle.setText(title);
                // The favourite path re-sorts and rebuilds the series tiles first, because it may
                // arrive without a region 1 pass, and then finds seasons by the favourite's series
                // name.
                if(favorite_item != null) {
                    if(mCategoryM3UItems!=null){
                        Collections.sort(mCategoryM3UItems, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                M3UItem p1 = (M3UItem) o1;
                                M3UItem p2 = (M3UItem) o2;
                                return p1.getChannelName().compareToIgnoreCase(p2.getChannelName());
                            }
                        });
                    }
                    getValidCategoryM3UItemsWith(mCategoryM3UItems);
                    getValidSubCategoryM3UItems(favorite_item.getChannelName().split(" - ")[0]);
                } else {
                    // Saves the tile index in TEMP_CONTENT_ID and resets CURRENT_CONTENT_ID to 0,
                    // so the call below builds the episodes of season index 0.
                    getValidSubCategoryM3UItems(null);
                }
                if(mListMap.size() > 0) {
                    if (mValidSubCategoryM3UItems.size() > 0) {
                        mM3UItems = getmM3UItemsWith(CURRENT_CONTENT_ID);
                        mContentAdapter = new ChannelAdapter(mM3UItems);
                        mGridViewContent.setAdapter(mContentAdapter);
                    }
                }
                mMenu.setVisibility(View.VISIBLE);
                mGridViewTitle.setVisibility(View.VISIBLE);
                // The adapter wraps the live list, so later clearing and refilling of
                // mValidSubCategoryM3UItems changes what it shows.
                mCategoryAdapter = new CategoryAdapter(mValidSubCategoryM3UItems);
                mGridViewTitle.setAdapter(mCategoryAdapter);
            }
        }
        else if (ACTION == IPTVFragment.IPTV_ACTION_LIVETV || ACTION == IPTVFragment.IPTV_ACTION_SPORTS || ACTION == IPTVFragment.IPTV_ACTION_ADULT_LIVE) {
            // Live kinds use 6 columns and wider logos with height at 155/170 of the width. With
            // 1920 px and 9 px for 6 dp, this is 311 by 283.
            mGridViewContent.setNumColumns(6);

            mImgViewTitle.getLayoutParams().width = Utils.DEVICE_WIDTH / 6 - Utils.convertDpToPixels(6, mContext);
            mImgViewTitle.getLayoutParams().height = (Utils.DEVICE_WIDTH / 6 - Utils.convertDpToPixels(6, mContext)) * 155 / 170;

            mImgViewTitle.requestLayout();
            // The group header takes the first item's group title; the early return above
            // guarantees at least one item.
            mGroupTitle.setText(mM3UItems[0].getGroupTitle());
            mContentAdapter = new ChannelAdapter(mM3UItems);
            mGridViewContent.setAdapter(mContentAdapter);
            mMenu.setVisibility(View.VISIBLE);
            mGridViewContent.setGravity(Gravity.CENTER);
            mGridViewTitle.setVisibility(View.GONE);
        } else {

            // Movies and every other mode use the 8-column poster grid.
            mImgViewTitle.getLayoutParams().width = Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6, mContext);
            mImgViewTitle.getLayoutParams().height = (Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6, mContext)) * 1000 / 666;

            mImgViewTitle.requestLayout();
            mGroupTitle.setText(mM3UItems[0].getGroupTitle());
            mContentAdapter = new ChannelAdapter(mM3UItems);
            mGridViewContent.setAdapter(mContentAdapter);
            mMenu.setVisibility(View.VISIBLE);
            mGridViewContent.setNumColumns(8);
            mGridViewContent.setGravity(Gravity.CENTER);
            mGridViewTitle.setVisibility(View.GONE);
        }

        // Syncs the header and highlight with CURRENT_CONTENT_ID, which the season branch has just
        // reset to 0.
        selectFocus(CURRENT_CONTENT_ID);
    }

    /**
     * Selects the cell at position, repaints highlights, fills the header from the matching item
     * and sets mCurrentItem. In live modes it then starts a guide refresh. position must index the
     * current list; only empty lists are checked.
     */
    public void selectFocus(int position) {
        if (ACTION != IPTVFragment.IPTV_ACTION_TVSHOW) {
            CURRENT_CONTENT_ID = position;
            if (mGridViewContent != null)
                mGridViewContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field when the post runs, not the captured position, so the
                        // last of several queued posts wins. The 100 ms delay lets a newly set
                        // adapter lay out first.
                        mGridViewContent.setSelection(CURRENT_CONTENT_ID);
                    }
                }, 100);
        } else {
            if(CURRENT_ACTIVE_ELEMENT == 1) {
                mGridViewTitle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGridViewTitle.setSelection(CURRENT_CATEGORY_ID);
                    }
                }, 100);
            } else {
                mGridViewContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGridViewContent.setSelection(CURRENT_CONTENT_ID);
                    }
                }, 100);
            }
        }
        // Both adapters colour cells by comparing with the index fields, so they must be redrawn
        // after every index change.
        if (mContentAdapter != null)
            mContentAdapter.notifyDataSetChanged();
        if(mCategoryAdapter != null)
            mCategoryAdapter.notifyDataSetChanged();

        if (ACTION != IPTVFragment.IPTV_ACTION_TVSHOW) {
            if(mM3UItems.length == 0)
                return;
            mTxtTitle.setText(mM3UItems[position].getChannelName());
            mImgLoader.displayImage(mM3UItems[position].getLogoURL(), mImgViewTitle,
                    mOpt);
            mTxtDescription.setText(mM3UItems[position]
                    .getDescription());
            mCurrentItem = mM3UItems[position];
        } else {
            if(CATEGORY_REGION == 1) {
                if(mValidCategoryM3UItems.size() == 0)
                    return;
                // Region 1 shows only the series part of the tile name in the header.
                mTxtTitle.setText(mValidCategoryM3UItems.get(position).getChannelName().split(" - ")[0]);
                mImgLoader.displayImage(mValidCategoryM3UItems.get(position).getLogoURL(), mImgViewTitle,
                        mOpt);
                mTxtDescription.setText(mValidCategoryM3UItems.get(position)
                        .getDescription());
            } else {
                if(mM3UItems == null)
                    return;
                if(mM3UItems.length == 0)
                    return;
                mTxtTitle.setText(mM3UItems[position].getChannelName());
                if(mValidSubCategoryM3UItems.size() > position) {
                    mImgLoader.displayImage(mValidSubCategoryM3UItems.get(position).getLogoURL(), mImgViewTitle,
                            mOpt);
                    mTxtDescription.setText(mValidSubCategoryM3UItems.get(position)
                            .getDescription());
                }
                // mCurrentItem is set from the episode list, so Enter in region 2 plays the
                // selected episode.
                mCurrentItem = mM3UItems[position];
            }
        }
        if((ACTION == IPTVFragment.IPTV_ACTION_LIVETV || ACTION == IPTVFragment.IPTV_ACTION_SPORTS || ACTION == IPTVFragment.IPTV_ACTION_ADULT_LIVE) &&
                mChannelDataMap_id != null && mChannelDataMap_name != null) {
            // onPostExecute reads mCurrentItem when it runs, so a pending task shows the guide of
            // the latest selection. A selection made while a task is running starts no new one.
            if(mServiceApplyChanel == null || mServiceApplyChanel.getStatus() == Status.FINISHED) {
                mServiceApplyChanel = new ApplyChannelData();
                mServiceApplyChanel.execute();
            }
        }
    }

    /**
     * Handles key-up events only, per mode group: series, live kinds, and movie-like kinds. Arrow
     * keys move the index fields with bounds checks and call selectFocus. Enter runs onRunAction
     * and Menu runs onFavorite.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(ACTION == IPTVFragment.IPTV_ACTION_TVSHOW) {
            if (ACTION == IPTVFragment.IPTV_ACTION_TVSHOW && event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (CATEGORY_REGION == 1) {
                            // Down moves one row of 8 only if that cell exists. With 20 tiles,
                            // index 11 goes to 19, but index 13 stays because 21 is beyond the
                            // last cell.
                            if (mContentAdapter != null && mContentAdapter.getCount() > (CURRENT_CONTENT_ID + 8)) {
                                CURRENT_CONTENT_ID += 8;
                                CURRENT_ACTIVE_ELEMENT = 2;
                                selectFocus(CURRENT_CONTENT_ID);
                            }
                        } else {
                            // With the season list focused, Down moves to the next season, resets
                            // the episode to 0 and rebuilds the episode grid.
                            if (CURRENT_ACTIVE_ELEMENT == 1) {
                                if (mContentAdapter != null && mCategoryAdapter.getCount() > (CURRENT_CATEGORY_ID + 1)) {
                                    CURRENT_CATEGORY_ID++;
                                    CURRENT_ACTIVE_ELEMENT = 1;
                                    CURRENT_CONTENT_ID = 0;
                                    mCategoryAdapter.notifyDataSetChanged();
                                    mM3UItems = getmM3UItemsWith(CURRENT_CATEGORY_ID);
                                    mContentAdapter = new ChannelAdapter(mM3UItems);
                                    mGridViewContent.setAdapter(mContentAdapter);
                                    selectFocus(CURRENT_CONTENT_ID);
                                }
                            } else {
                                // The episode list has one column, so Down steps by one.
                                if (mContentAdapter != null && mContentAdapter.getCount() > (CURRENT_CONTENT_ID + 1)) {
                                    CURRENT_CONTENT_ID++;
                                    CURRENT_ACTIVE_ELEMENT = 2;
                                    selectFocus(CURRENT_CONTENT_ID);
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (CATEGORY_REGION == 1) {
                            if (CURRENT_CONTENT_ID - 8 >= 0) {
                                CURRENT_CONTENT_ID -= 8;
                                CURRENT_ACTIVE_ELEMENT = 2;
                                selectFocus(CURRENT_CONTENT_ID);
                            }
                        } else {
                            if (CURRENT_ACTIVE_ELEMENT == 1) {
                                if (CURRENT_CATEGORY_ID - 1 >= 0) {
                                    CURRENT_CATEGORY_ID--;
                                    CURRENT_ACTIVE_ELEMENT = 1;
                                    CURRENT_CONTENT_ID = 0;
                                    mCategoryAdapter.notifyDataSetChanged();
                                    mM3UItems = getmM3UItemsWith(CURRENT_CATEGORY_ID);
                                    mContentAdapter = new ChannelAdapter(mM3UItems);
                                    mGridViewContent.setAdapter(mContentAdapter);
                                    selectFocus(CURRENT_CONTENT_ID);
                                }
                            } else {
                                if (CURRENT_CONTENT_ID - 1 >= 0) {
                                    CURRENT_CONTENT_ID--;
                                    CURRENT_ACTIVE_ELEMENT = 2;
                                    selectFocus(CURRENT_CONTENT_ID);
                                }
                            }
                        }
                        break;
                    // In region 1, Left moves one tile back across row ends. In region 2, Left
                    // from the episodes only hands selection to the season list, without changing
                    // indices.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (CATEGORY_REGION == 1) {
                            if (CURRENT_CONTENT_ID > 0) {
                                CURRENT_CONTENT_ID--;
                                CURRENT_ACTIVE_ELEMENT = 2;
                            }
                            selectFocus(CURRENT_CONTENT_ID);
                        } else if (CATEGORY_REGION == 2 && CURRENT_ACTIVE_ELEMENT == 2) {
                            CURRENT_ACTIVE_ELEMENT = 1;
                            selectFocus(CURRENT_CONTENT_ID);
                        }
                        break;
                    // Right mirrors Left: in region 2 it hands selection from the season list back
                    // to the episodes.
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (CATEGORY_REGION == 1) {
                            if (mContentAdapter != null && ((mContentAdapter.getCount() - 1) > CURRENT_CONTENT_ID)) {
                                CURRENT_CONTENT_ID++;
                                CURRENT_ACTIVE_ELEMENT = 2;
                            }
                            selectFocus(CURRENT_CONTENT_ID);
                        } else if (CATEGORY_REGION == 2 && CURRENT_ACTIVE_ELEMENT == 1) {
                            CURRENT_ACTIVE_ELEMENT = 2;
                            selectFocus(CURRENT_CONTENT_ID);
                        }
                        break;

                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        onRunAction();
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        onFavorite();
                        break;
                    default:

                        break;
                }
            }

        } else if ((ACTION == IPTVFragment.IPTV_ACTION_LIVETV || ACTION == IPTVFragment.IPTV_ACTION_SPORTS || ACTION == IPTVFragment.IPTV_ACTION_ADULT_LIVE)
                && event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // While the guide has focus, Left and Right only clear the flag and leave the
                    // selection unchanged. Down does nothing, and Enter and Menu are ignored.
                    if(!IsChannelDataFocused) {
                        if (mContentAdapter != null
                                && ((mContentAdapter.getCount() - 1) > CURRENT_CONTENT_ID))
                            CURRENT_CONTENT_ID++;
                        selectFocus(CURRENT_CONTENT_ID);
                    } else {
                        IsChannelDataFocused = false;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(!IsChannelDataFocused) {
                        if (CURRENT_CONTENT_ID > 0)
                            CURRENT_CONTENT_ID--;
                        selectFocus(CURRENT_CONTENT_ID);
                    } else {
                        IsChannelDataFocused = false;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    if(!IsChannelDataFocused) {
                        // The grid has 6 columns. Up from the top row moves focus to the guide;
                        // for example, index 4 gives 4 - 6 < 0, so the guide takes focus.
                        if (CURRENT_CONTENT_ID - 6 >= 0) {
                            CURRENT_CONTENT_ID -= 6;
                            selectFocus(CURRENT_CONTENT_ID);
                        } else {
                            IsChannelDataFocused = true;
                            mScrollView.requestFocus();
                        }
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if(!IsChannelDataFocused) {
                        if (mContentAdapter != null && mContentAdapter.getCount() > (CURRENT_CONTENT_ID + 6))
                            CURRENT_CONTENT_ID += 6;
                        selectFocus(CURRENT_CONTENT_ID);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (!IsChannelDataFocused) {
                        onRunAction();
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    if (!IsChannelDataFocused) {
                        onFavorite();
                    }
                    break;
                default:

                    break;
            }
        } else if ((ACTION == IPTVFragment.IPTV_ACTION_MOVIE || ACTION == IPTVFragment.IPTV_ACTION_247 || ACTION == IPTVFragment.IPTV_ACTION_ADULT_MOVIE)
                && event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mContentAdapter != null
                            && ((mContentAdapter.getCount() - 1) > CURRENT_CONTENT_ID))
                        CURRENT_CONTENT_ID++;
                    selectFocus(CURRENT_CONTENT_ID);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (CURRENT_CONTENT_ID > 0)
                        CURRENT_CONTENT_ID--;
                    selectFocus(CURRENT_CONTENT_ID);
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    if (CURRENT_CONTENT_ID - 8 >= 0)
                        CURRENT_CONTENT_ID -= 8;

                    selectFocus(CURRENT_CONTENT_ID);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (mContentAdapter != null && mContentAdapter.getCount() > (CURRENT_CONTENT_ID + 8))
                        CURRENT_CONTENT_ID += 8;

                    selectFocus(CURRENT_CONTENT_ID);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    onRunAction();
                    break;
                case KeyEvent.KEYCODE_MENU:
                    onFavorite();
                    break;
                default:

                    break;
            }
        }
        // Returns true for every event, including key-down and keys not listed.
        return true;
    }

    /**
     * Builds the stream URL as server + "movie/" or, for series, "series/" + username + "/" +
     * password + "/" + the item's stream value, and starts PlayerActivity with it as the
     * "StreamURL" extra. A null item does nothing.
     */
    public void playVideo(M3UItem item) {
        if (item != null) {
            Intent intent = new Intent(mContext, PlayerActivity.class);
            String StreamURL = Util.IPTV_SERVER_URL
                    + "movie/"
                    + Util.IPTV_USERNAME + "/"
                    + Util.IPTV_PASSWORD + "/"
                    + item.getStreamURL();

            if(ACTION == IPTVFragment.IPTV_ACTION_TVSHOW){
                StreamURL = Util.IPTV_SERVER_URL
                        + "series/"
                        + Util.IPTV_USERNAME + "/"
                        + Util.IPTV_PASSWORD + "/"
                        + item.getStreamURL();
            }
            // A stream value containing "http" anywhere, such as a full http or https link, is
            // used as it is instead of the built URL.
            if(item.getStreamURL().contains("http")) {
                StreamURL = item.getStreamURL();
            }

            intent.putExtra("StreamURL", StreamURL);

            mContext.startActivity(intent);
        }
    }

    /**
     * Season list adapter. It keeps the list reference it is given, so it shows whatever that list
     * holds at draw time.
     */
    public class CategoryAdapter extends BaseAdapter {
        private final List<M3UItem> mItems;

        public CategoryAdapter(List<M3UItem> items) {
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

            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = mContext.getLayoutInflater().inflate(
                        R.layout.item, parent, false);
                holder = new ViewHolder();
                assert view != null;
                holder.mLogo = (ImageView) view.findViewById(R.id.logo);
                holder.mName = (TextView) view.findViewById(R.id.name);
                holder.mContainer = (LinearLayout) view.findViewById(R.id.linearlayout_item_container);

                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            // Logo sizing matches the poster grid, though in series mode the logo is hidden below.
            holder.mLogo.getLayoutParams().width = Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6, mContext);
            holder.mLogo.getLayoutParams().height = (Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6, mContext)) * 1000 / 666;
            holder.mLogo.requestLayout();

            mImgLoader.displayImage(mItems.get(position).getLogoURL(), holder.mLogo,
                    mOpt);
            holder.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 29);
            if (!Utils.isLargeThanTablet(mContext))
                holder.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 22);

            // Shows the season token: "Show - S02 E05" gives "S02". A name without " - " is shown
            // whole.
            if(mItems.get(position).getChannelName().split(" - ").length > 1)
                holder.mName.setText(mItems.get(position).getChannelName().split(" - ")[1].split(" ")[0]);
            else
                holder.mName.setText(mItems.get(position).getChannelName().split(" - ")[0]);

            // The highlight follows CURRENT_CATEGORY_ID, which is why callers notify this adapter
            // after changing it.
            if (CURRENT_CATEGORY_ID == position)
                holder.mContainer.setBackgroundColor(getResources().getColor(R.color.colorHighLight));
            else
                holder.mContainer.setBackgroundColor(Color.TRANSPARENT);

            if (ACTION != IPTVFragment.IPTV_ACTION_TVSHOW) {
                holder.mName.setVisibility(View.GONE);
                holder.mLogo.setVisibility(View.VISIBLE);
            } else {
                holder.mName.setVisibility(View.VISIBLE);
                holder.mLogo.setVisibility(View.GONE);
            }

            return view;
        }
    }

    /**
     * Content grid adapter over the array it is given; used for channels, movies, series tiles and
     * episodes.
     */
    public class ChannelAdapter extends BaseAdapter {
        private final M3UItem[] mItems;

        public ChannelAdapter(M3UItem mItems[]) {
            this.mItems = mItems;
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = mContext.getLayoutInflater().inflate(
                        R.layout.item, parent, false);
                holder = new ViewHolder();
                assert view != null;
                holder.mContainer = (LinearLayout) view.findViewById(R.id.linearlayout_item_container);
                holder.mLogo = (ImageView) view.findViewById(R.id.logo);
                holder.mName = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            // Live kinds use 6 logos per row; every other mode uses the 8-per-row poster shape.
            if(ACTION == IPTVFragment.IPTV_ACTION_LIVETV || ACTION == IPTVFragment.IPTV_ACTION_SPORTS || ACTION == IPTVFragment.IPTV_ACTION_ADULT_LIVE) {
                holder.mLogo.getLayoutParams().width = Utils.DEVICE_WIDTH / 6 - Utils.convertDpToPixels(6, mContext);
                holder.mLogo.getLayoutParams().height = (Utils.DEVICE_WIDTH / 6 - Utils.convertDpToPixels(6, mContext)) * 155 / 170;
                holder.mLogo.requestLayout();
            } else {
                holder.mLogo.getLayoutParams().width = Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6, mContext);
                holder.mLogo.getLayoutParams().height = (Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6, mContext)) * 1000 / 666;
                holder.mLogo.requestLayout();
            }

            mImgLoader.displayImage(mItems[position].getLogoURL(), holder.mLogo,
                    mOpt);
            // The label drops the first " - " part and keeps up to three following parts. "Show -
            // S01 E01 - Pilot" shows "S01 E01 - Pilot", and "A - B - C - D - E" shows "B - C - D".
            if(mItems[position].getChannelName().split(" - ").length > 1) {
                if (mItems[position].getChannelName().split(" - ").length > 2) {
                    String str_name;
                    if(mItems[position].getChannelName().split(" - ").length > 3)
                        str_name = mItems[position].getChannelName().split(" - ")[1] +
                                " - " + mItems[position].getChannelName().split(" - ")[2] +
                                " - " + mItems[position].getChannelName().split(" - ")[3];
                    else
                        str_name = mItems[position].getChannelName().split(" - ")[1] +
                                " - " + mItems[position].getChannelName().split(" - ")[2];
                    holder.mName.setText(str_name);
                } else
                    holder.mName.setText(mItems[position].getChannelName().split(" - ")[1]);
            } else
                holder.mName.setText(mItems[position].getChannelName());
            holder.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 29);
            if (!Utils.isLargeThanTablet(mContext))
                holder.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 22);

            // The highlight follows CURRENT_CONTENT_ID.
            if (CURRENT_CONTENT_ID == position)
                holder.mContainer.setBackgroundColor(getResources().getColor(R.color.colorHighLight));
            else
                holder.mContainer.setBackgroundColor(Color.TRANSPARENT);

            // Text labels appear only in series region 2, the episode list; every other view shows
            // logos.
            if(ACTION != IPTVFragment.IPTV_ACTION_TVSHOW) {
                holder.mName.setVisibility(View.GONE);
                holder.mLogo.setVisibility(View.VISIBLE);
            } else {
                if(CATEGORY_REGION == 1) {
                    holder.mName.setVisibility(View.GONE);
                    holder.mLogo.setVisibility(View.VISIBLE);
                } else {
                    holder.mName.setVisibility(View.VISIBLE);
                    holder.mLogo.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }

    /**
     * doInBackground does no work, so the guide list is rebuilt in onPostExecute on the main
     * thread for whatever mCurrentItem is then.
     */
    public class ApplyChannelData extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg) {
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if(mChannelDataMap_id == null || mChannelDataMap_name == null)
                return;
            // Cleared first, so a channel without guide data ends up with an empty list.
            mLayoutScrollContainer.removeAllViews();
            String key_id = mCurrentItem.getChannelID();
            String key_name = mCurrentItem.getChannelName();
            String key = key_name;
            // Looks up by channel id when one is present, otherwise by channel name, in the
            // matching map.
            if(key_id == null || key_id.isEmpty()) {
                mChannelDataMap = mChannelDataMap_name;

            } else {
                key = key_id;
                mChannelDataMap = mChannelDataMap_id;
            }
            if(mChannelDataMap.get(key) == null)
                return;

            ChannelItem mEarlierItem = null;
            boolean isDisplay = false;
            // Walks the entries in list order. Each start time keeps the text before its first run
            // of spaces, then is converted to device time and parsed as a number; a failed parse
            // leaves 0.
            for(int i = 0; i < mChannelDataMap.get(key).size(); i ++) {
                ChannelItem item = mChannelDataMap.get(key).get(i);
                String mStartDateTime = item.getStartTime();
                mStartDateTime = convertToDeviceTime(mStartDateTime.split(" +")[0]);
                Long mIntStartDateTime = Long.valueOf(0);
                try {
                    mIntStartDateTime = Long.parseLong(mStartDateTime);
                } catch (Exception ex) {

                }
                // Both values are fixed-width yyyyMMddHHmmss digits in the device zone, so numeric
                // order is time order.
                String mCurrentDateTime = getGurrentDateTime();
                if(mIntStartDateTime == Long.parseLong(mCurrentDateTime))
                    isDisplay = true;

                // At the first entry that starts after now, the previous entry, the one airing
                // now, is added before it. From then on isDisplay stays true and every later entry
                // is added. If the first entry is already in the future, there is no previous one
                // to add.
                if(!isDisplay && mIntStartDateTime > Long.parseLong(mCurrentDateTime)) {
                    isDisplay = true;
                    if(mEarlierItem != null) {
                        View mViewDescription = LayoutInflater.from(mContext).inflate(R.layout.layout_iptv_detail_description, null);
                        TextView mTxtDescTime = (TextView) mViewDescription.findViewById(R.id.textview_time);
                        TextView mTxtDescTitle = (TextView) mViewDescription.findViewById(R.id.textview_title);
                        TextView mTxtDescDescription = (TextView) mViewDescription.findViewById(R.id.textview_description);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = Utils.DEVICE_HEIGHT / 45;
                        mViewDescription.setLayoutParams(params);

                        String mEarlierStartDateTime = mEarlierItem.getStartTime();
                        mEarlierStartDateTime = convertToDeviceTime(mEarlierStartDateTime.split(" +")[0]);
                        if(mEarlierStartDateTime != null && !mEarlierStartDateTime.isEmpty()) {
                            // Characters 8 to 12 of yyyyMMddHHmmss are the hour and minute, shown
                            // as "HH:mm"; digits 14 and 30 there give "14:30 ".
                            mEarlierStartDateTime = mEarlierStartDateTime.substring(8, 10) + ":" + mEarlierStartDateTime.substring(10, 12);
                            mTxtDescTime.setText(mEarlierStartDateTime + " ");
                        } else {
                            mEarlierStartDateTime = "";
                            mTxtDescTime.setText(mEarlierStartDateTime);
                        }
                        mTxtDescTitle.setText(mEarlierItem.getTitle().replace("(?)", ""));
                        // Strips the listed markers and backslashes, then renders what remains as
                        // HTML.
                        String description = mEarlierItem.getDesc().replace("(n)", "").replace("[S", "").replace("[HD]", "").replace("()", "").replace("\\", "");

                        mTxtDescDescription.setText(Html.fromHtml(description));
                        if(description.isEmpty()) {
                            mTxtDescDescription.setVisibility(View.GONE);
                        }
                        // Also hidden when the raw description is empty.
                        if(mEarlierItem.getDesc().isEmpty())
                            mTxtDescDescription.setVisibility(View.GONE);
                        mTxtDescTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                        mTxtDescTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                        mTxtDescDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 27);

                        mLayoutScrollContainer.addView(mViewDescription);
                    }
                }

                if(isDisplay) {
                    View mViewDescription = LayoutInflater.from(mContext).inflate(R.layout.layout_iptv_detail_description, null);
                    TextView mTxtDescTime = (TextView) mViewDescription.findViewById(R.id.textview_time);
                    TextView mTxtDescTitle = (TextView) mViewDescription.findViewById(R.id.textview_title);
                    TextView mTxtDescDescription = (TextView) mViewDescription.findViewById(R.id.textview_description);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = Utils.DEVICE_HEIGHT / 45;
                    mViewDescription.setLayoutParams(params);

                    if(mStartDateTime != null && !mStartDateTime.isEmpty()) {
                        mStartDateTime = mStartDateTime.substring(8, 10) + ":" + mStartDateTime.substring(10, 12);
                        mTxtDescTime.setText(mStartDateTime + " ");
                    } else {
                        mStartDateTime = "";
                        mTxtDescTime.setText(mStartDateTime);
                    }
                    mTxtDescTitle.setText(item.getTitle().replace("(?)", ""));
                    String description = item.getDesc().replace("(n)", "").replace("[S", "").replace("[HD]", "").replace("()", "").replace("\\", "");
                    mTxtDescDescription.setText(Html.fromHtml(description));
                    if(description.isEmpty()) {
                        mTxtDescDescription.setVisibility(View.GONE);
                    }
                    mTxtDescTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                    mTxtDescTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                    mTxtDescDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 27);
                    mLayoutScrollContainer.addView(mViewDescription);
                }
                // Remembers this entry so the programme airing now can be added once the first
                // future entry is found.
                mEarlierItem = item;
            }
        }

        // Converts a guide time from London time to the device's time zone.
        protected String convertToDeviceTime(String dateStr) {
            // On a parse failure the empty string is returned. The caller's parseLong then fails
            // and the start stays 0, and the time label is left empty.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String resultTime = "";
            TimeZone mDefaultTimeZone = TimeZone.getDefault();
            TimeZone mServerTimeZone = TimeZone.getTimeZone("Europe/London");
            Date mServerDate = null;
            try {
                sdf.setTimeZone(mServerTimeZone);
                mServerDate = sdf.parse(dateStr);
            } catch (ParseException e) {
            }
            if (mServerDate != null) {
                sdf.setTimeZone(mDefaultTimeZone);
                resultTime = sdf.format(mServerDate);
            }
            return resultTime;
        }

        /**
         * Uses the default time zone, the same zone convertToDeviceTime formats into, so the two
         * strings can be compared directly.
         */
        private String getGurrentDateTime() {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyyMMddHHmmss", Locale.getDefault());
            return dateFormat.format(new Date());
        }
    }

    /**
     * The season token of an episode name: the first word after " - ", or, as the season list
     * shows it, the whole name when it has no " - ".
     */
    private static String seasonOf(String channel_name) {
        String[] parts = channel_name.split(" - ");
        return parts.length > 1 ? parts[1].split(" ")[0] : parts[0];
    }

    /**
     * Builds the episode list for one season. It takes every item whose name shares the series
     * part before " - " and whose season token equals the season token of the entry at
     * position.
     */
    private M3UItem[] getmM3UItemsWith(int position) {
        String season = seasonOf(mValidSubCategoryM3UItems.get(position).getChannelName());
        // The series is the tile saved in TEMP_CONTENT_ID, or favorite_item when it is set.
        M3UItem item = mValidCategoryM3UItems.get(TEMP_CONTENT_ID);
        if (favorite_item != null) {
            item = favorite_item;
        }
        List<M3UItem> temp_array = new ArrayList<M3UItem>();
        // Scans all episodes in their sorted order. With "Show - S01 E01", "Show - S01 E02" and
        // "Show - S02 E01", season "S01" yields the first two. An empty array results when nothing
        // matches.
        for (M3UItem item1 : mCategoryM3UItems) {
            if (item.getChannelName().split(" - ")[0].equals(item1.getChannelName().split(" - ")[0]) &&
                    season.equals(seasonOf(item1.getChannelName()))) {
                temp_array.add(item1);
            }
        }

        return temp_array.toArray(new M3UItem[temp_array.size()]);
    }

    /**
     * Fills the season list for one series: one entry per distinct season token, keeping the first
     * episode seen. The series is the tile at CURRENT_CONTENT_ID or, with a favourite, the first
     * tile whose name part equals channel_name. It moves CURRENT_CONTENT_ID into TEMP_CONTENT_ID,
     * so it must run before getmM3UItemsWith.
     */
    private void getValidSubCategoryM3UItems(String channel_name) {
        mValidSubCategoryM3UItems.clear();
        M3UItem item = mValidCategoryM3UItems.get(CURRENT_CONTENT_ID);
        if(favorite_item != null) {
            for (M3UItem temp_item : mValidCategoryM3UItems) {
                if(channel_name.equals(temp_item.getChannelName().split(" - ")[0])) {
                    item = temp_item;
                    break;
                }
            }
        }
        TEMP_CONTENT_ID = CURRENT_CONTENT_ID;
        CURRENT_CONTENT_ID = 0;
        for (M3UItem item1 : mCategoryM3UItems) {
            if (item.getChannelName().split(" - ")[0].equals(item1.getChannelName().split(" - ")[0])) {
                String season_series = seasonOf(item1.getChannelName());
                boolean isAdded = false;
                for (int i = 0; i < mValidSubCategoryM3UItems.size(); i++) {
                    if (season_series.equals(seasonOf(mValidSubCategoryM3UItems.get(i).getChannelName()))) {
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded){
                    // Episodes whose season token is empty are left out.
                    if(!season_series.isEmpty()) {
                        // Copies the series logo and description onto the episode object itself,
                        // so the shared entry in mCategoryM3UItems changes as well.
                        item1.setLogoURL(item.getLogoURL());
                        item1.setDescription(item.getDescription());
                        mValidSubCategoryM3UItems.add(item1);
                    }
                }
            }
        }
    }

    /**
     * Builds one tile per distinct series name, the part before " - ", from the first matching
     * episode in list order. "A - S01 E01", "A - S01 E02" and "B - S01 E01" give two tiles, A and
     * B, each with its first episode's full name, logo and description.
     */
    private void getValidCategoryM3UItemsWith(List<M3UItem> list_mCategoryM3UItems) {
        mValidCategoryM3UItems.clear();
        for (int i = 0; i < list_mCategoryM3UItems.size(); i++) {
            String channel_name = list_mCategoryM3UItems.get(i).getChannelName().split(" - ")[0];
            boolean isAdded = false;
            for (int j = 0; j < mValidCategoryM3UItems.size(); j++) {
                if (channel_name.equals(mValidCategoryM3UItems.get(j).getChannelName().split(" - ")[0])) {
                    isAdded = true;
                    break;
                }
            }

            if (!isAdded){
                if(!channel_name.isEmpty()) {
                    // A new item, so later edits to a tile, such as onFavorite's semicolon
                    // replacement, leave the episode entries untouched.
                    M3UItem item_temp = new M3UItem();
                    item_temp.setGroupTitle(title);
                    item_temp.setChannelName(list_mCategoryM3UItems.get(i).getChannelName());
                    item_temp.setLogoURL(list_mCategoryM3UItems.get(i).getLogoURL());
                    item_temp.setDescription(list_mCategoryM3UItems.get(i).getDescription());
                    mValidCategoryM3UItems.add(item_temp);
                }
            }
        }
    }

    /**
     * Caches the child views of a recycled cell; it is stored as the view's tag.
     */
    static class ViewHolder {
        ImageView mLogo;
        TextView mName;
        LinearLayout mContainer;
    }
}
