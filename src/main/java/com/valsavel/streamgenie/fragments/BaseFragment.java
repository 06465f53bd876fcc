/*
 * Builds a scrolling grid of image tiles for the activity's current menu section, one row per
 * category, and moves a zoomed focus tile through it in response to swipes. addVerticalLayout
 * picks the data list that matches the activity's menu action and builds each row through
 * addHorizontalLayout. It records every row in three index-aligned lists that the move methods
 * read. The touch listener turns a finished swipe into one of four move methods, which update
 * CURRENT_ITEM_ID, resize the old and new rows, shift tile margins and start the Utils animations.
 * refreshAllView rebuilds the grid and replays one of those moves. onCreateView must run before
 * any row is built because it prepares the image loader options, and GetTitleColore fetches the
 * colour that later-built row titles use.
 */
package com.valsavel.streamgenie.fragments;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavel.streamgenie.MainActivity;
import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.utils.Constants;
import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.WaitDialog;
import com.valsavel.streamgenie.utils.apps.App;
import com.valsavel.streamgenie.utils.gaming.Game;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UItem;
import com.valsavel.streamgenie.utils.kodi.KodiItem;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All state is held in public fields that the layout builders write and the move methods read. The
 * row lists, the focus indexes, the column width and the row height must therefore stay in step
 * with each other.
 */
public class BaseFragment extends DialogFragment {
    public MainActivity mContext;
    public DisplayImageOptions mOpt;
    public int ROW_COUNT = 0;
    /**
     * Integer arithmetic runs left to right. With Utils.DEVICE_HEIGHT = 1080 this gives 1080 / 4 =
     * 270, then 270 * 340 = 91800, then 91800 / 200 = 459, a 340:200 width-to-height tile. The
     * value is fixed when the fragment is constructed, from whatever Utils.DEVICE_HEIGHT holds at
     * that moment.
     */
    public int ELEMENT_WIDTH = Utils.DEVICE_HEIGHT / 4 * 340 / 200;
    public int ELEMENT_HEIGHT = (Utils.DEVICE_HEIGHT / 4);
    /**
     * Field initializers run in declaration order, so this uses the width just computed: 459 / 55
     * = 8. addHorizontalLayout may later overwrite it with ELEMENT_WIDTH / 35 on devices that
     * Utils.isLargeThanTablet rejects.
     */
    public int ELEMENT_MARGIN = ELEMENT_WIDTH / 55;

    /**
     * The focused tile is scaled by this factor. The extra part, ZOOM_RATE - 1, is added to the
     * focused row's height and to the active button. The same extra times 0.85 is added to row
     * widths and to the margin of the tile left of focus.
     */
    public float ZOOM_RATE = (float) 1.3;
    /**
     * These are scratch arrays shared by every move, with [0] as the x offset and [1] as the y
     * offset handed to the Utils animations. The deferred vertical runnables read them when they
     * run, not when they are posted.
     */
    public int[] start_horizontal_location = new int[2];
    public int[] end_horizontal_location = new int[2];
    public int[] start_vertical_location = new int[2];
    public int[] end_vertical_location = new int[2];

    /**
     * Indexed by row number. It remembers the column last focused in each row, so a vertical move
     * returns to it. A move down grows it to the row count when there are more than 20 rows.
     */
    public int[] trace_column = new int[20];
    /**
     * Holds one list per built row, indexed by column, with the row's tile views in data order. A
     * slot holds a view that was never added to the row when its URL was null, and it holds null
     * when the fragment was not attached at build time.
     */
    public ArrayList<List<View>> mImageViewList; //store the image view for row by row
    /**
     * Holds the tile container of each row, at the same index as mImageViewList. The horizontal
     * slide animation moves this container, and the moves rewrite its width and height.
     */
    public ArrayList<RelativeLayout> mRowList; //store the row view by view
    /**
     * Holds the whole inflated row item, title plus tile container, again at the same index as the
     * two lists above.
     */
    public ArrayList<View> mRowContainerList; //store the row view by view

    /**
     * Sized to a zoomed tile the first time focus is placed, so it must be assigned before any
     * move method runs.
     */
    public LinearLayout mActiveBtn;
    public RelativeLayout mLayoutContainer;
    /**
     * In the IPTV branch of addVerticalLayout this chooses mM3USubDataList and mIPTVSubTitleList
     * over the main IPTV lists.
     */
    public boolean IsSubMenu = false;//store whether current screen is sub menu or only first menu.
    public boolean IsDetailFragment = false;
    /**
     * Holds the measured height of the last row built. Vertical scroll offsets are whole multiples
     * of it, so every row is treated as this tall, and it stays 0 until a row has been built.
     */
    public int mHeightOfRow = 0;
    /**
     * Holds the tile width plus margin, set by addHorizontalLayout whenever it places a tile.
     * Horizontal slide offsets, row widths and tile margins are all multiples of it.
     */
    public int mWidthOfColumn = 0;
    public ImageLoader mImgLoader = ImageLoader.getInstance();

    public ProgressDialog pg;

    /**
     * This is static, so every instance shares it. addVerticalLayout parses it for each title it
     * builds, and GetTitleColore replaces it.
     */
    public static String TITLE_COLOUR = "#FFFFFF";
    //main layout
    public LinearLayout mListView;
    //store live tv information
    public ArrayList<List<M3UItem>> mM3UDataList;
    /**
     * Each outer entry is one row of the section, paired by index with its title list. The lists
     * start null, and addVerticalLayout returns early when the list it needs is null, except for
     * mM3USubDataList, which must be set before a sub-menu IPTV layout is built.
     */
    public ArrayList<List<M3UItem>> mM3USubDataList;

    /**
     * Each string holds fields separated by ";", and addVerticalLayout uses only the text before
     * the first ";" as the tile image URL.
     */
    public ArrayList<List<String>> mHomeDataList;
    public ArrayList<String> mHomeTitleList;

    public ArrayList<List<M3UItem>> mM3UAdultDataList;
    public ArrayList<List<KodiItem>> mKodiDataList;
    public ArrayList<String> mKodiTitleList;
    public ArrayList<List<Game>> mGamingDataList;
    public ArrayList<List<App>> mAppsDataList;

    public ArrayList<List<String>> mSearchDataList;

    /**
     * A title is set only when its list is longer than the row index, so a short title list leaves
     * the later rows with the layout's default text.
     */
    public ArrayList<String> mIPTVTitleList;
    public ArrayList<String> mIPTVSubTitleList;
    public ArrayList<String> mGamingTitleList;
    public ArrayList<String> mSearchTitleList;
    public ArrayList<String> mAppsTitleList;

    //touch coordinates
    public float x1 = 0, x2;

    public float y1 = 0, y2;

    /**
     * The gap from ACTION_DOWN to ACTION_UP on the last gesture. Its larger axis and its sign
     * choose the move.
     */
    public float dx, dy;

    /**
     * Holds the last classified swipe as "left", "right", "up" or "down". A tap with no movement
     * leaves it unchanged.
     */
    public String direction = "";

    public int ACTION_HOME = 0;
    public int ACTION_LIVETV = 1;
    public int ACTION_SPORTS = 2;
    public int ACTION_MOVIE = 3;
    public int ACTION_TVSHOW = 4;
    public int ACTION_247 = 5;
    /**
     * The value -1 in both slots means no tile has focus yet. The first move in any direction then
     * only places focus on row 0, column 0 and enlarges that row, without sliding or scrolling.
     */
    public int[] CURRENT_ITEM_ID = {-1, -1};//row:CURRENT_ITEM_ID[0]; column -> CURRENT_ITEM_ID[1];

    /**
     * Only the three view lists are created here, so addVerticalLayout can clear them. All data
     * and title lists stay null until they are assigned.
     */
    public BaseFragment() {
        mImageViewList = new ArrayList<List<View>>();
        mRowList = new ArrayList<RelativeLayout>();
        mRowContainerList = new ArrayList<View>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a MainActivity. Every
        // later method reads menu state and the inflater context from mContext.
        mContext = (MainActivity) getActivity();
        pg = new ProgressDialog(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment machinery adds the view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);

        // The default_logo drawable shows while an image loads, for a null URL and on failure.
        // RGB_565 stores 2 bytes per pixel with no alpha, and addHorizontalLayout passes these
        // options to every tile, so rows should be built only after this method has run.
        mOpt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The priority is Thread.NORM_PRIORITY - 2 = 3. LIFO processing loads the most recently
        // requested tiles first, and cached files are named by the MD5 of their URI in a 50 * 1024
        // * 1024 = 52428800-byte disk cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // mImgLoader is the process-wide ImageLoader singleton, so this configuration applies to
        // every user of ImageLoader.getInstance().
        mImgLoader.init(config);

        return rootView;
    }

    /**
     * Each call returns a new listener, which must be set on the view that receives the swipes.
     */
    public View.OnTouchListener mTouchListener(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent touchevent) {
                // While no menu item is active, every touch event, whether down, move or up, only
                // calls onActiveMenuItem. A swipe counts only when it starts after the menu became
                // active.
                if (!mContext.CURRENT_MENU_ID_ACTIVE) {
                    mContext.onActiveMenuItem();
                } else {
                    // Only ACTION_DOWN and ACTION_UP are handled, so the path between them is
                    // ignored and only the end points are compared.
                    switch (touchevent.getAction()) {

                        // when user first touches the screen we get x and y coordinate
                        case MotionEvent.ACTION_DOWN: {
                            x1 = touchevent.getX();
                            y1 = touchevent.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            x2 = touchevent.getX();
                            y2 = touchevent.getY();

                            dx = x2 - x1;
                            dy = y2 - y1;

                            // Use dx and dy to determine the direction of the move
                            if (Math.abs(dx) > Math.abs(dy)) {
                                if (dx > 0) {
                                    direction = "right";

                                    // A swipe to the right moves focus one column back (index -
                                    // 1), and a swipe to the left moves it one column on.
                                    if (mContext.CURRENT_MENU_ID_ACTIVE)
                                        onMoveLeftToRight();
                                } else {
                                    direction = "left";

                                    if (mContext.CURRENT_MENU_ID_ACTIVE)
                                        onMoveRightToLeft();
                                }
                            } else {
                                if (dy > 0) {
                                    direction = "down";

                                    // A downward swipe moves focus to the previous row and an
                                    // upward swipe to the next row. When both dx and dy are 0
                                    // neither branch runs.
                                    if (mContext.CURRENT_MENU_ID_ACTIVE)
                                        onMoveTopToDown();

                                } else if (dy < 0) {
                                    direction = "up";

                                    if (mContext.CURRENT_MENU_ID_ACTIVE)
                                        onMoveDownToTop();
                                }
                            }
                            break;
                        }

                    }
                }
                // Returning true consumes every event, which keeps the view receiving the
                // ACTION_UP that follows an ACTION_DOWN.
                return true;
            }
        };
    }

    /**
     * Moves focus one column toward the end of the row (index + 1) and stops at the last column.
     * It slides the row, zooms the new tile and pushes the tile on its left further left.
     */
    public void onMoveRightToLeft() {
        if (mRowList.size() == 0) return;
        // No tile has focus yet, so focus is placed on the first tile of row 0 and nothing slides.
        if (CURRENT_ITEM_ID[0] == -1) {
            CURRENT_ITEM_ID[0] = 0;
            CURRENT_ITEM_ID[1] = 0;
            // The focused row is widened to fit the zoomed tile. With 5 tiles, mWidthOfColumn =
            // 467 and ELEMENT_MARGIN = 8: 5 * 467 = 2335, plus (int) (467 * 0.3 * 0.85) = 119,
            // minus 8, gives 2446.
            mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().width = (mImageViewList.get(CURRENT_ITEM_ID[0]).size() * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85)) - ELEMENT_MARGIN;
            mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
            mRowList.get(CURRENT_ITEM_ID[0]).requestLayout();
            mListView.requestLayout();

            // The button takes the zoomed tile width, for example 467 + (int) (467 * 0.3) = 467 +
            // 140 = 607.
            mActiveBtn.getLayoutParams().width = mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1));
            mActiveBtn.getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
            mActiveBtn.requestLayout();
        } else {
            // At the last column nothing slides, but the code below still zooms the current tile
            // again.
            if (CURRENT_ITEM_ID[1] >= mImageViewList.get(CURRENT_ITEM_ID[0]).size() - 1) {

            } else {
                CURRENT_ITEM_ID[1] = CURRENT_ITEM_ID[1] + 1;
                // The row is translated by -column * mWidthOfColumn, which keeps the focused tile
                // where column 0 sits unscrolled. Going from column 1 to column 2 with a column
                // width of 467 animates x from -467 to -934.
                start_horizontal_location[0] = -(CURRENT_ITEM_ID[1] - 1) * mWidthOfColumn;
                start_horizontal_location[1] = 0;
                end_horizontal_location[0] = -(CURRENT_ITEM_ID[1]) * mWidthOfColumn;
                end_horizontal_location[1] = 0;
                Utils.setHorizontalMoveAnim(start_horizontal_location, end_horizontal_location, mRowList.get(CURRENT_ITEM_ID[0]));
            }
        }
        // This guards a focus column that lies past the end of a short row.
        if (mImageViewList.get(CURRENT_ITEM_ID[0]).size() > CURRENT_ITEM_ID[1]) {
            View view = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]);
            Utils.setZoomAnim(view, ZOOM_RATE, ZOOM_RATE);
            view.requestLayout();
            // The tile left of focus is restored to normal size, and its right margin is raised
            // above its base of (size - column) * mWidthOfColumn by the zoom allowance. With size
            // 5 and column 2 that is 3 * 467 + 119 = 1520 instead of 1401, which clears room for
            // the enlarged tile.
            if (CURRENT_ITEM_ID[1] > 0) {
                View preView = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1] - 1);
                Utils.setZoomAnim(preView, 1, 1);
                RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) preView.getLayoutParams();
                firstParam.rightMargin = ((mImageViewList.get(CURRENT_ITEM_ID[0]).size() - (CURRENT_ITEM_ID[1])) * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85));
                preView.requestLayout();
            }
        }

    }

    /**
     * Moves focus one column toward the start of the row (index - 1) and stops at column 0. It
     * undoes the extra margin the new tile carried as the left neighbour, zooms it and shrinks the
     * tile that lost focus.
     */
    public void onMoveLeftToRight() {
        if (mRowList.size() == 0) return;
        if (CURRENT_ITEM_ID[0] == -1) {
            CURRENT_ITEM_ID[0] = 0;
            CURRENT_ITEM_ID[1] = 0;
            mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().width = mImageViewList.get(CURRENT_ITEM_ID[0]).size() * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85) - ELEMENT_MARGIN;
            mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
            mRowList.get(CURRENT_ITEM_ID[0]).requestLayout();
            mListView.requestLayout();

            mActiveBtn.getLayoutParams().width = mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1));
            mActiveBtn.getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
            mActiveBtn.requestLayout();
        } else {
            // At column 0 nothing slides, and the tail still re-zooms the current tile.
            if (CURRENT_ITEM_ID[1] <= 0) {
            } else {
                CURRENT_ITEM_ID[1] = CURRENT_ITEM_ID[1] - 1;
                // Going from column 2 to column 1 with a column width of 467 animates x from -934
                // to -467.
                start_horizontal_location[0] = -(CURRENT_ITEM_ID[1] + 1) * mWidthOfColumn;
                start_horizontal_location[1] = 0;
                end_horizontal_location[0] = -(CURRENT_ITEM_ID[1]) * mWidthOfColumn;
                end_horizontal_location[1] = 0;
                Utils.setHorizontalMoveAnim(start_horizontal_location, end_horizontal_location, mRowList.get(CURRENT_ITEM_ID[0]));
            }
        }
        if (mImageViewList.get(CURRENT_ITEM_ID[0]).size() > CURRENT_ITEM_ID[1]) {
            View view = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]);
            RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Resets the newly focused tile to its base margin of (size - 1 - column) *
            // mWidthOfColumn, removing the allowance it received as the neighbour left of focus.
            // With size 5 and column 1 that is 3 * 467 = 1401.
            firstParam.rightMargin = (mImageViewList.get(CURRENT_ITEM_ID[0]).size() - 1 - (CURRENT_ITEM_ID[1])) * mWidthOfColumn;
            view.requestLayout();
            Utils.setZoomAnim(view, ZOOM_RATE, ZOOM_RATE);

            if (CURRENT_ITEM_ID[1] > -1)
            {
                // The tile to the right, which held focus before, returns to normal scale. The
                // size check skips this when there is no tile to the right.
                if (mImageViewList.size() > CURRENT_ITEM_ID[0] && mImageViewList.get(CURRENT_ITEM_ID[0]).size() > (CURRENT_ITEM_ID[1] + 1))
                {
                    View preView = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1] + 1);
                    Utils.setZoomAnim(preView, 1, 1);
                    preView.requestLayout();
                }
            }
        }

    }

    /**
     * Moves focus to the next row (index + 1), returning to the column last focused there, and
     * scrolls the list up by one row height. It does nothing on the last row.
     */
    public void onMoveDownToTop() {
        if (mRowList.size() == 0) return;
        if (CURRENT_ITEM_ID[0] == -1) {
            CURRENT_ITEM_ID[0] = 0;
            CURRENT_ITEM_ID[1] = 0;
            mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().width = mImageViewList.get(CURRENT_ITEM_ID[0]).size() * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85) - ELEMENT_MARGIN;
            mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
            mRowList.get(CURRENT_ITEM_ID[0]).requestLayout();
            mListView.requestLayout();

            mActiveBtn.getLayoutParams().width = mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1));
            mActiveBtn.getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
            mActiveBtn.requestLayout();
        } else {

            // On the last row nothing changes, and the tail re-zooms the current tile.
            if (CURRENT_ITEM_ID[0] >= mRowList.size() - 1)
            {
            } else {
                // Returns before any state changes when the next row has no tiles, so focus never
                // enters an empty row.
                if (mImageViewList.size() <= CURRENT_ITEM_ID[0] || mImageViewList.get(CURRENT_ITEM_ID[0] + 1).size() == 0) return;
                View view = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]);
                // This subtracts the zoom allowance from the left neighbour's margin, which undoes
                // the shift made while this row held focus.
                if (CURRENT_ITEM_ID[1] != 0) {
                    View preview = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1] - 1);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) preview.getLayoutParams();
                    param.rightMargin = param.rightMargin - (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85);
                }
                Utils.setZoomAnim(view, 1, 1);
                // Arrays.copyOf fills the new slots with 0, so a row never visited opens at column
                // 0.
                if (trace_column.length < mRowList.size())
                    trace_column = Arrays.copyOf(trace_column, mRowList.size());
                trace_column[CURRENT_ITEM_ID[0]] = CURRENT_ITEM_ID[1];

                CURRENT_ITEM_ID[0] = CURRENT_ITEM_ID[0] + 1;
                // For example, leaving row 0 at column 3 opens row 1 at column 0 if it was never
                // focused, and moving back to row 0 later returns to column 3.
                CURRENT_ITEM_ID[1] = trace_column[CURRENT_ITEM_ID[0]];

                // The row losing focus drops back to its unzoomed size. With 5 tiles that is 5 *
                // 467 - 8 = 2327 wide and ELEMENT_HEIGHT tall.
                mRowList.get(CURRENT_ITEM_ID[0] - 1).getLayoutParams().width = mImageViewList.get(CURRENT_ITEM_ID[0] - 1).size() * mWidthOfColumn - ELEMENT_MARGIN;
                mRowList.get(CURRENT_ITEM_ID[0] - 1).getLayoutParams().height = ELEMENT_HEIGHT;
                mRowList.get(CURRENT_ITEM_ID[0] - 1).requestLayout();

                start_vertical_location[0] = 0;
                // The list is translated by -mHeightOfRow * row. With mHeightOfRow = 300, going
                // from row 1 to row 2 scrolls y from -300 to -600.
                start_vertical_location[1] = -mHeightOfRow * (CURRENT_ITEM_ID[0] - 1);
                end_vertical_location[0] = 0;
                end_vertical_location[1] = -mHeightOfRow * (CURRENT_ITEM_ID[0]);

                // When Utils.status is already true, the scroll is posted on a Handler bound to
                // this thread's Looper, delayed by Utils.AnimationDuration. The runnable reads
                // start_vertical_location and end_vertical_location when it runs, so it uses
                // whatever values those shared arrays hold at that moment.
                if (Utils.status) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.status = true;
                            Utils.setVerticalMoveAnim(start_vertical_location[1], end_vertical_location[1], mListView, mContext);
                        }
                    }, Utils.AnimationDuration);


                } else {
                    // Otherwise the flag is set and the scroll starts at once.
                    Utils.status = true;
                    Utils.setVerticalMoveAnim(start_vertical_location[1], end_vertical_location[1], mListView, mContext);
                }

                // The newly focused row is enlarged with the same width and height formula used
                // for the first focus.
                mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().width = (mImageViewList.get(CURRENT_ITEM_ID[0]).size() * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85)) - ELEMENT_MARGIN;
                mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
                mRowList.get(CURRENT_ITEM_ID[0]).requestLayout();
            }
        }
        // The remembered tile in the new row is zoomed, and the tile on its left receives the
        // extra margin that clears room for it.
        if (mImageViewList.get(CURRENT_ITEM_ID[0]).size() > CURRENT_ITEM_ID[1]) {
            View view = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]);
            Utils.setZoomAnim(view, ZOOM_RATE, ZOOM_RATE);
            view.requestLayout();
            if (CURRENT_ITEM_ID[1] > 0) {
                View preView = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1] - 1);

                RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) preView.getLayoutParams();
                firstParam.rightMargin = ((mImageViewList.get(CURRENT_ITEM_ID[0]).size() - (CURRENT_ITEM_ID[1])) * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85));
                preView.requestLayout();
            }
        }

    }

    /**
     * Mirror of onMoveDownToTop. It moves focus to the previous row, does nothing at row 0, and
     * uses setVerticalMoveDownAnim.
     */
    public void onMoveTopToDown() {
        if (mRowList.size() == 0) return;
        if (CURRENT_ITEM_ID[0] == -1) {
            CURRENT_ITEM_ID[0] = 0;
            CURRENT_ITEM_ID[1] = 0;
            mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().width = mImageViewList.get(CURRENT_ITEM_ID[0]).size() * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85) - ELEMENT_MARGIN;
            mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
            mRowList.get(CURRENT_ITEM_ID[0]).requestLayout();
            mListView.requestLayout();

            mActiveBtn.getLayoutParams().width = mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1));
            mActiveBtn.getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
            mActiveBtn.requestLayout();
        } else {

            if (CURRENT_ITEM_ID[0] <= 0) {
            } else {
                // Returns before any state changes when the previous row has no tiles. The
                // remembered column is then read from trace_column for the row above.
                if (mImageViewList.size() <= CURRENT_ITEM_ID[0] || mImageViewList.get(CURRENT_ITEM_ID[0] - 1).size() == 0) return;
                View view = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]);
                if (CURRENT_ITEM_ID[1] != 0) {
                    View preview = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1] - 1);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) preview.getLayoutParams();
                    param.rightMargin = param.rightMargin - (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85);
                }
                Utils.setZoomAnim(view, 1, 1);
                trace_column[CURRENT_ITEM_ID[0]] = CURRENT_ITEM_ID[1];

                CURRENT_ITEM_ID[0] = CURRENT_ITEM_ID[0] - 1;
                CURRENT_ITEM_ID[1] = trace_column[CURRENT_ITEM_ID[0]];

                mRowList.get(CURRENT_ITEM_ID[0] + 1).getLayoutParams().width = mImageViewList.get(CURRENT_ITEM_ID[0] + 1).size() * mWidthOfColumn - ELEMENT_MARGIN;
                mRowList.get(CURRENT_ITEM_ID[0] + 1).getLayoutParams().height = ELEMENT_HEIGHT;
                mRowList.get(CURRENT_ITEM_ID[0] + 1).requestLayout();

                start_vertical_location[0] = 0;
                // With mHeightOfRow = 300, going from row 2 to row 1 scrolls y from -600 to -300.
                start_vertical_location[1] = -mHeightOfRow * (CURRENT_ITEM_ID[0] + 1);
                end_vertical_location[0] = 0;
                end_vertical_location[1] = -mHeightOfRow * (CURRENT_ITEM_ID[0]);
                // This uses the same deferral on Utils.status as onMoveDownToTop, with the
                // down-scroll animation.
                if (Utils.status) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.status = true;
                            Utils.setVerticalMoveDownAnim(start_vertical_location[1], end_vertical_location[1], mListView, mContext);
                        }
                    }, Utils.AnimationDuration);


                } else {
                    Utils.status = true;
                    Utils.setVerticalMoveDownAnim(start_vertical_location[1], end_vertical_location[1], mListView, mContext);
                }
                mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().width = mImageViewList.get(CURRENT_ITEM_ID[0]).size() * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85) - ELEMENT_MARGIN;
                mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
                mRowList.get(CURRENT_ITEM_ID[0]).requestLayout();
            }
        }
        if (mImageViewList.get(CURRENT_ITEM_ID[0]).size() > CURRENT_ITEM_ID[1]) {
            View view = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]);
            Utils.setZoomAnim(view, ZOOM_RATE, ZOOM_RATE);
            view.requestLayout();
            if (CURRENT_ITEM_ID[1] > 0) {
                View preView = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1] - 1);
                RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) preView.getLayoutParams();
                firstParam.rightMargin = ((mImageViewList.get(CURRENT_ITEM_ID[0]).size() - (CURRENT_ITEM_ID[1])) * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85));
                preView.requestLayout();
            }
        }
    }

    /**
     * Rebuilds every row from the current data and keeps CURRENT_ITEM_ID as it was. It enlarges
     * the focused row and replays one move animation chosen by animationEffect. "left" and "right"
     * replay the column slides of onMoveLeftToRight and onMoveRightToLeft, while "top" and "down"
     * replay the scrolls of onMoveTopToDown and onMoveDownToTop. Any other string only resizes and
     * zooms.
     */
    public void refreshAllView(String animationEffect) {
        addVerticalLayout(mListView);
        // Stops after the rebuild when the focused row index no longer names a built row, for
        // example when the new data has fewer rows.
        if (mRowList.size() <= CURRENT_ITEM_ID[0])
            return;
        mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().width = mImageViewList.get(CURRENT_ITEM_ID[0]).size() * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85) - ELEMENT_MARGIN;
        mRowList.get(CURRENT_ITEM_ID[0]).getLayoutParams().height = ELEMENT_HEIGHT + (int) (ELEMENT_HEIGHT * (ZOOM_RATE - 1));
        mRowList.get(CURRENT_ITEM_ID[0]).requestLayout();
        if (animationEffect.equals("left")) {
            // This slides from column + 1 to the focused column, the same offsets that
            // onMoveLeftToRight uses.
            start_horizontal_location[0] = -(CURRENT_ITEM_ID[1] + 1) * mWidthOfColumn;
            start_horizontal_location[1] = 0;
            end_horizontal_location[0] = -(CURRENT_ITEM_ID[1]) * mWidthOfColumn;
            end_horizontal_location[1] = 0;
            Utils.setHorizontalMoveAnim(start_horizontal_location, end_horizontal_location, mRowList.get(CURRENT_ITEM_ID[0]));
        } else if (animationEffect.equals("right")) {
            // This slides from column - 1 to the focused column, the same offsets that
            // onMoveRightToLeft uses.
            start_horizontal_location[0] = -(CURRENT_ITEM_ID[1] - 1) * mWidthOfColumn;
            start_horizontal_location[1] = 0;
            end_horizontal_location[0] = -(CURRENT_ITEM_ID[1]) * mWidthOfColumn;
            end_horizontal_location[1] = 0;
            Utils.setHorizontalMoveAnim(start_horizontal_location, end_horizontal_location, mRowList.get(CURRENT_ITEM_ID[0]));
        } else if (animationEffect.equals("top")) {
            // These two scrolls start at once and set Utils.status without the delay that the move
            // methods apply when it is already set.
            start_vertical_location[0] = 0;
            start_vertical_location[1] = -mHeightOfRow * (CURRENT_ITEM_ID[0] + 1);
            end_vertical_location[0] = 0;
            end_vertical_location[1] = -mHeightOfRow * (CURRENT_ITEM_ID[0]);
            Utils.status = true;
            Utils.setVerticalMoveDownAnim(start_vertical_location[1], end_vertical_location[1], mListView, mContext);

        } else if (animationEffect.equals("down")) {
            start_vertical_location[0] = 0;
            start_vertical_location[1] = -mHeightOfRow * (CURRENT_ITEM_ID[0] - 1);
            end_vertical_location[0] = 0;
            end_vertical_location[1] = -mHeightOfRow * (CURRENT_ITEM_ID[0]);
            Utils.status = true;
            Utils.setVerticalMoveAnim(start_vertical_location[1], end_vertical_location[1], mListView, mContext);
        }
        // The rebuilt tiles are new views at scale 1, so the focused one is zoomed again and its
        // left neighbour shifted.
        if (mImageViewList.size() > CURRENT_ITEM_ID[0] && mImageViewList.get(CURRENT_ITEM_ID[0]).size() > CURRENT_ITEM_ID[1]) {
            View view = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]);
            Utils.setZoomAnim(view, ZOOM_RATE, ZOOM_RATE);
            view.requestLayout();
            if (CURRENT_ITEM_ID[1] > 0) {
                View preView = mImageViewList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1] - 1);
                Utils.setZoomAnim(preView, 1, 1);
                if (CURRENT_ITEM_ID[1] > 0) {
                    // Only a column above 0 is written, so a focused column 0 leaves the earlier
                    // value for this row in trace_column.
                    trace_column[CURRENT_ITEM_ID[0]] = CURRENT_ITEM_ID[1];
                    RelativeLayout.LayoutParams first_param = (RelativeLayout.LayoutParams) preView.getLayoutParams();
                    first_param.rightMargin = ((mImageViewList.get(CURRENT_ITEM_ID[0]).size() - (CURRENT_ITEM_ID[1])) * mWidthOfColumn + (int) (mWidthOfColumn * (ZOOM_RATE - 1) * 0.85));
                    preView.requestLayout();
                }
            }
        }
    }

    /**
     * Returns one tile per URL, in data order. The tile of a null URL is not added to the row, so
     * the row shows a gap there. All slots stay null when the fragment is not attached. Tiles are
     * added last to first.
     */
    private List<View> addHorizontalLayout(List<String> mDataList, RelativeLayout mContainerLayout) {
        // The list is pre-filled so set(i) works while the loop runs from last to first. Its size
        // always equals the data size, even when it returns early.
        List<View> mViewList = new ArrayList<View>();
        for (int i = 0; i < mDataList.size(); i++)
            mViewList.add(null);
        // getResources below needs an attached fragment, so a detached fragment gets only null
        // slots and its container keeps its old children.
        if (!isAdded())
            return mViewList;

        // Clears the tiles left from the previous build of this container.
        mContainerLayout.removeAllViews();
        for (int i = mDataList.size() - 1; i >= 0; i--) {
            // Each tile is inflated into the row without being attached, and it is added later
            // only if its URL is not null.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.common_listview_horizontallistview_list_item, mContainerLayout, false);
            ImageView mImgView = (ImageView) layout.findViewById(R.id.common_listview_horizontallistview_list_item_imageview);
            mImgView.getLayoutParams().height = ELEMENT_HEIGHT;
            mImgView.getLayoutParams().width = ELEMENT_WIDTH;
            mImgView.requestLayout();

            mImgView.setBackgroundColor(getResources().getColor(R.color.colorCommonItemBackground));

            // The view is stored even when its URL is null, so indexes match the data while the
            // row shows a gap.
            mViewList.set(i, layout);
            if (mDataList.get(i) != null) {
                // The image loads asynchronously, with default_logo shown until it arrives or if
                // the load fails.
                mImgLoader.displayImage(mDataList.get(i), mImgView, mOpt);

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Tiles are right-aligned, and the right margin places each one. With size 3,
                // ELEMENT_WIDTH = 459 and ELEMENT_MARGIN = 8, tile 2 gets 0, tile 1 gets 467 and
                // tile 0 gets 934, so tile 0 is leftmost.
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // This rewrites the shared field before the first margin is computed, so on such
                // devices every later width and offset uses the new value. For example 459 / 35 =
                // 13 gives a column width of 472.
                if (!Utils.isLargeThanTablet(mContext)) {
                    ELEMENT_MARGIN = ELEMENT_WIDTH / 35;
                }
                param.setMargins(0, 0, (ELEMENT_WIDTH + ELEMENT_MARGIN) * (mDataList.size() - 1 - i), 0);
                layout.setLayoutParams(param);
                mContainerLayout.addView(layout);

                // This is set only when a tile is placed, so a row whose URLs are all null leaves
                // the previous value, which is 0 before any tile exists.
                mWidthOfColumn = (ELEMENT_WIDTH + ELEMENT_MARGIN);
            }

        }
        return mViewList;
    }

    /**
     * Clears the root and the three row lists, then builds one row item per data row for the
     * section whose action matches mContext.mListMenuAction at CURRENT_MENU_ID. Finally it sets
     * the root's height to the sum of the row heights.
     */
    public int[] addVerticalLayout(LinearLayout mRootLayout) {
        int[] item_size = new int[2];
        int total_height = 0;
        // All three lists are cleared together so their indexes stay aligned. CURRENT_ITEM_ID and
        // trace_column are not reset.
        mRootLayout.removeAllViews();
        mImageViewList.clear();
        mRowList.clear();
        mRowContainerList.clear();

        // The stored action is compared as text with String.valueOf of each action number. When no
        // branch matches, the root is left empty and its height set to 0.
        if (mContext.mListMenuAction.get(mContext.CURRENT_MENU_ID).equals(String.valueOf(mContext.ACTION_SERACH))) { // search fragment
            // An early return here leaves the root emptied but its height unchanged.
            if (mSearchDataList == null) return item_size;

            for (int i = 0; i < mSearchDataList.size(); i++) {
                // Search and home skip empty data rows. After a skip, a row's index in mRowList is
                // lower than its index in the data list, while titles are still looked up by the
                // data index.
                if (mSearchDataList.get(i).size() > 0) {

                    View layout = LayoutInflater.from(mContext).inflate(R.layout.comon_listview_list_item, mRootLayout, false);
                    RelativeLayout mHorizontalListLayout = (RelativeLayout) layout.findViewById(R.id.horizontal_listview);
                    TextView mTxtView = (TextView) layout.findViewById(R.id.textview_title);

                    if (mSearchTitleList.size() > i)
                        mTxtView.setText(mSearchTitleList.get(i));

                    // Title text is measured in pixels. With a height of 1080 it is 1080 / 26 = 41
                    // px, or 1080 / 19 = 56 px on devices that Utils.isLargeThanTablet rejects.
                    mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                    if (!Utils.isLargeThanTablet(mContext))
                        mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 19);
                    mTxtView.setTextColor(Color.parseColor(TITLE_COLOUR));

                    if (mSearchDataList.size() > i) {
                        List<String> mLogoURLList = mSearchDataList.get(i);

                        List<View> viewList = addHorizontalLayout(mLogoURLList, mHorizontalListLayout);
                        mImageViewList.add(viewList);
                        mRowContainerList.add(layout);
                        RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) mHorizontalListLayout.getLayoutParams();
                        // Sets the container's right margin to DEVICE_WIDTH minus the width in its
                        // layout params. Later focus changes rewrite that width but leave this
                        // margin as set here.
                        firstParam.rightMargin = -(mHorizontalListLayout.getLayoutParams().width - Utils.DEVICE_WIDTH);

                        mHorizontalListLayout.setLayoutParams(firstParam);
                        mRootLayout.addView(layout);
                        mRowList.add(mHorizontalListLayout);
                        // This adds the inflated row item's layout-param height, not its measured
                        // height.
                        total_height += layout.getLayoutParams().height;

                    }
                    // measure(0, 0) measures with an UNSPECIFIED spec of size 0. mHeightOfRow is
                    // overwritten on every row, so the last row built sets the step used for every
                    // vertical scroll.
                    layout.measure(0, 0);
                    mHeightOfRow = layout.getMeasuredHeight();

                }
            }
        } else //home
        if (mContext.mListMenuAction.get(mContext.CURRENT_MENU_ID).equals(String.valueOf(mContext.ACTION_HOME))) { // home act
            if (mHomeDataList == null) return item_size;

            for (int i = 0; i < mHomeDataList.size(); i++) {
                // Home rows are also skipped when empty, so their indexes follow the same rule as
                // search.
                if (mHomeDataList.get(i).size() > 0) {

                    View layout = LayoutInflater.from(mContext).inflate(R.layout.comon_listview_list_item, mRootLayout, false);
                    RelativeLayout mHorizontalListLayout = (RelativeLayout) layout.findViewById(R.id.horizontal_listview);
                    TextView mTxtView = (TextView) layout.findViewById(R.id.textview_title);

                    if (mHomeTitleList.size() > i)
                        mTxtView.setText(mHomeTitleList.get(i));

                    mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                    if (!Utils.isLargeThanTablet(mContext))
                        mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 19);
                    mTxtView.setTextColor(Color.parseColor(TITLE_COLOUR));

                    if (mHomeDataList.size() > i) {
                        // The cast requires each row to be an ArrayList, and any other List type
                        // throws ClassCastException.
                        ArrayList<String> data = (ArrayList<String>) mHomeDataList.get(i);
                        List<String> mLogoURLList = new ArrayList<String>();
                        for (String item : data) {
                            // A string such as "logo;extra" yields "logo", and a string with no
                            // ";" is used whole.
                            mLogoURLList.add(item.split(";")[0]);
                        }

                        List<View> viewList = addHorizontalLayout(mLogoURLList, mHorizontalListLayout);
                        mImageViewList.add(viewList);
                        mRowContainerList.add(layout);
                        RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) mHorizontalListLayout.getLayoutParams();
                        firstParam.rightMargin = -(mHorizontalListLayout.getLayoutParams().width - Utils.DEVICE_WIDTH);

                        mHorizontalListLayout.setLayoutParams(firstParam);
                        mRootLayout.addView(layout);
                        mRowList.add(mHorizontalListLayout);
                        total_height += layout.getLayoutParams().height;
                    }
                    layout.measure(0, 0);
                    mHeightOfRow = layout.getMeasuredHeight();

                }
            }

        } else //Kodi
            if (mContext.mListMenuAction.get(mContext.CURRENT_MENU_ID).equals(String.valueOf(mContext.ACTION_KODI))) { // kodi act
                // Kodi, IPTV, gaming and apps rows are built even when empty. An empty row gets no
                // tiles, and the vertical moves refuse to enter it.
                if (mKodiDataList == null) return item_size;
                for (int i = 0; i < mKodiDataList.size(); i++) {
                    View layout = LayoutInflater.from(mContext).inflate(R.layout.comon_listview_list_item, mRootLayout, false);
                    RelativeLayout mHorizontalListLayout = (RelativeLayout) layout.findViewById(R.id.horizontal_listview);
                    TextView mTxtView = (TextView) layout.findViewById(R.id.textview_title);
                    if (mKodiTitleList.size() > i)
                        mTxtView.setText(mKodiTitleList.get(i));

                    mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                    if (!Utils.isLargeThanTablet(mContext))
                        mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 19);
                    mTxtView.setTextColor(Color.parseColor(TITLE_COLOUR));

                    if (mKodiDataList.size() > i) {
                        ArrayList<KodiItem> data = (ArrayList<KodiItem>) mKodiDataList.get(i);

                        List<String> mLogoURLList = new ArrayList<String>();
                        for (int j = 0; j < data.size(); j++) {
                            // A null logo URL becomes a gap tile in addHorizontalLayout.
                            mLogoURLList.add(data.get(j).getLogoURL());
                        }
                        List<View> viewList = addHorizontalLayout(mLogoURLList, mHorizontalListLayout);
                        mImageViewList.add(viewList);
                        mRowContainerList.add(layout);
                        RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) mHorizontalListLayout.getLayoutParams();
                        firstParam.rightMargin = -(mHorizontalListLayout.getLayoutParams().width - Utils.DEVICE_WIDTH);

                        mHorizontalListLayout.setLayoutParams(firstParam);
                        mRootLayout.addView(layout);
                        mRowList.add(mHorizontalListLayout);
                        total_height += layout.getLayoutParams().height;
                    }
                    layout.measure(0, 0);
                    mHeightOfRow = layout.getMeasuredHeight();

                }
            } else if (mContext.mListMenuAction.get(mContext.CURRENT_MENU_ID).equals(String.valueOf(mContext.ACTION_IPTV))) { // iptv act
                if (IsSubMenu)// sub menu
                {

                    // Sub-menu rows come from mM3USubDataList with titles from mIPTVSubTitleList.
                    for (int i = 0; i < mM3USubDataList.size(); i++) {

                        View layout = LayoutInflater.from(mContext).inflate(R.layout.comon_listview_list_item, mRootLayout, false);
                        RelativeLayout mHorizontalListLayout = (RelativeLayout) layout.findViewById(R.id.horizontal_listview);
                        TextView mTxtView = (TextView) layout.findViewById(R.id.textview_title);
                        if (mIPTVSubTitleList.size() > i)
                            mTxtView.setText(mIPTVSubTitleList.get(i));

                        mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                        if (!Utils.isLargeThanTablet(mContext)) {
                            mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 19);
                        }

                        mTxtView.setTextColor(Color.parseColor(TITLE_COLOUR));

                        if (mM3USubDataList.size() > i) {
                            ArrayList<M3UItem> data = (ArrayList<M3UItem>) mM3USubDataList.get(i);

                            List<String> mLogoURLList = new ArrayList<String>();
                            for (int j = 0; j < data.size(); j++) {
                                mLogoURLList.add(data.get(j).getLogoURL());
                            }
                            List<View> viewList = addHorizontalLayout(mLogoURLList, mHorizontalListLayout);
                            mImageViewList.add(viewList);
                            mRowContainerList.add(layout);
                            RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) mHorizontalListLayout.getLayoutParams();
                            firstParam.rightMargin = -(mHorizontalListLayout.getLayoutParams().width - Utils.DEVICE_WIDTH);

                            mHorizontalListLayout.setLayoutParams(firstParam);
                            mRootLayout.addView(layout);
                            mRowList.add(mHorizontalListLayout);
                            total_height += layout.getLayoutParams().height;
                        }

                        layout.measure(0, 0);
                        mHeightOfRow = layout.getMeasuredHeight();

                    }

                } else // main menu
                {

                    // The main IPTV rows come from mM3UDataList with titles from mIPTVTitleList.
                    if (mM3UDataList == null) return item_size;

                    for (int i = 0; i < mM3UDataList.size(); i++) {

                        View layout = LayoutInflater.from(mContext).inflate(R.layout.comon_listview_list_item, mRootLayout, false);
                        RelativeLayout mHorizontalListLayout = (RelativeLayout) layout.findViewById(R.id.horizontal_listview);
                        TextView mTxtView = (TextView) layout.findViewById(R.id.textview_title);
                        if (mIPTVTitleList.size() > i)
                            mTxtView.setText(mIPTVTitleList.get(i));

                        mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                        if (!Utils.isLargeThanTablet(mContext)) {
                            mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 19);
                        }
                        mTxtView.setTextColor(Color.parseColor(TITLE_COLOUR));

                        if (mM3UDataList.size() > i) {
                            ArrayList<M3UItem> data = (ArrayList<M3UItem>) mM3UDataList.get(i);
                            List<String> mLogoURLList = new ArrayList<String>();
                            for (int j = 0; j < data.size(); j++) {
                                mLogoURLList.add(data.get(j).getLogoURL());
                            }

                            List<View> viewList = addHorizontalLayout(mLogoURLList, mHorizontalListLayout);
                            mImageViewList.add(viewList);
                            mRowContainerList.add(layout);
                            RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) mHorizontalListLayout.getLayoutParams();
                            firstParam.rightMargin = -(mHorizontalListLayout.getLayoutParams().width - Utils.DEVICE_WIDTH);

                            mHorizontalListLayout.setLayoutParams(firstParam);
                            mRootLayout.addView(layout);

                            mRowList.add(mHorizontalListLayout);
                            total_height += layout.getLayoutParams().height;

                        }


                        layout.measure(0, 0);
                        mHeightOfRow = layout.getMeasuredHeight();

                    }

                }
            } else if (mContext.mListMenuAction.get(mContext.CURRENT_MENU_ID).equals(String.valueOf(mContext.ACTION_GAMING))) { // gaming act
                if (mGamingDataList == null)
                    return item_size;
                for (int i = 0; i < mGamingDataList.size(); i++) {

                    View layout = LayoutInflater.from(mContext).inflate(R.layout.comon_listview_list_item, mRootLayout, false);
                    RelativeLayout mHorizontalListLayout = (RelativeLayout) layout.findViewById(R.id.horizontal_listview);
                    TextView mTxtView = (TextView) layout.findViewById(R.id.textview_title);
                    if (mGamingTitleList.size() > i)
                        mTxtView.setText(mGamingTitleList.get(i));

                    mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                    if (!Utils.isLargeThanTablet(mContext))
                        mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 19);
                    mTxtView.setTextColor(Color.parseColor(TITLE_COLOUR));

                    if (mGamingDataList.size() > i) {
                        ArrayList<Game> data = (ArrayList<Game>) mGamingDataList.get(i);

                        List<String> mLogoURLList = new ArrayList<String>();
                        for (int j = 0; j < data.size(); j++) {
                            // Gaming tiles take their image from getImageURL, while the other
                            // sections use getLogoURL.
                            mLogoURLList.add(data.get(j).getImageURL());
                        }
                        List<View> viewList = addHorizontalLayout(mLogoURLList, mHorizontalListLayout);
                        mImageViewList.add(viewList);
                        mRowContainerList.add(layout);
                        RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) mHorizontalListLayout.getLayoutParams();
                        firstParam.rightMargin = -(mHorizontalListLayout.getLayoutParams().width - Utils.DEVICE_WIDTH);
                        mHorizontalListLayout.setLayoutParams(firstParam);
                        mRootLayout.addView(layout);
                        mRowList.add(mHorizontalListLayout);
                        total_height += layout.getLayoutParams().height;
                    }


                    layout.measure(0, 0);
                    mHeightOfRow = layout.getMeasuredHeight();

                }
            } else if (mContext.mListMenuAction.get(mContext.CURRENT_MENU_ID)
                .equals(String.valueOf(mContext.ACTION_APPS))) { // applications act
                if (mAppsDataList == null) return item_size;
                for (int i = 0; i < mAppsDataList.size(); i++) {

                    View layout = LayoutInflater.from(mContext).inflate(R.layout.comon_listview_list_item, mRootLayout, false);
                    RelativeLayout mHorizontalListLayout = (RelativeLayout) layout.findViewById(R.id.horizontal_listview);
                    TextView mTxtView = (TextView) layout.findViewById(R.id.textview_title);
                    if (mAppsTitleList.size() > i)
                        mTxtView.setText(mAppsTitleList.get(i));

                    mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 26);
                    if (!Utils.isLargeThanTablet(mContext))
                        mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 19);
                    mTxtView.setTextColor(Color.parseColor(TITLE_COLOUR));

                    if (mAppsDataList.size() > i) {
                        ArrayList<App> data = (ArrayList<App>) mAppsDataList.get(i);

                        List<String> mLogoURLList = new ArrayList<String>();
                        for (int j = 0; j < data.size(); j++) {
                            mLogoURLList.add(data.get(j).getLogoURL());
                        }
                        List<View> viewList = addHorizontalLayout(mLogoURLList, mHorizontalListLayout);
                        mImageViewList.add(viewList);
                        mRowContainerList.add(layout);
                        RelativeLayout.LayoutParams firstParam = (RelativeLayout.LayoutParams) mHorizontalListLayout.getLayoutParams();
                        firstParam.rightMargin = -(mHorizontalListLayout.getLayoutParams().width - Utils.DEVICE_WIDTH);
                        mHorizontalListLayout.setLayoutParams(firstParam);

                        mRootLayout.addView(layout);
                        mRowList.add(mHorizontalListLayout);
                        total_height += layout.getLayoutParams().height;
                    }


                    layout.measure(0, 0);
                    mHeightOfRow = layout.getMeasuredHeight();

                }
            }


        // This is reached only when no early return fired. The root's height becomes the sum of
        // the added row heights.
        mRootLayout.getLayoutParams().height = total_height;
        mRootLayout.requestLayout();

        return item_size;
    }


    /**
     * Reads a colour from a text resource at Constants.BASE_URL plus a path on a background
     * thread. On success it stores the colour in BaseFragment.TITLE_COLOUR, so it affects rows
     * that addVerticalLayout builds afterwards.
     */
    public class GetTitleColore extends AsyncTask<String, String, String> {
        Context mContext;
        WaitDialog mSpinner;
        BaseAdapter adapter;
        /**
         * Starts as white and is overwritten by each non-empty line that is read, even when the
         * task later fails.
         */
        String title_colore = "#FFFFFF";
        /**
         * Set true only by an IOException that is not a MalformedURLException.
         */
        boolean isNotFindLocalFile = false;

        boolean success = false;
        String url;
        String name;

        boolean isShowSpinner;

        /**
         * The WaitDialog is created here, on the thread that constructs the task, with the given
         * context.
         */
        public GetTitleColore(String name, String url, boolean isShowSpinner, Context ctx) {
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
        protected String doInBackground(String... arg) {
            // The path is appended to Constants.BASE_URL as given. Try-with-resources closes the
            // reader on both success and failure.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {

                {

                    String inputLine;
                    // The last non-empty line wins. For lines "ff0000" then "", the value becomes
                    // "#ff0000". A line containing "#" anywhere is kept as it is.
                    while ((inputLine = in.readLine()) != null) {
                        if (!inputLine.isEmpty()) {
                            if (inputLine.contains("#"))
                                title_colore = inputLine;
                            else
                                title_colore = "#" + inputLine;
                        }

                    }

                    // A line that is no colour, such as one of an error page, throws here.
                    Color.parseColor(title_colore);

                    // Reached only after the whole stream has been read and its colour parsed. An
                    // IOException partway, or a line that is no colour, leaves success false, so
                    // the colour in use stays.
                    success = true;


                }
            } catch (MalformedURLException e) {
                // MalformedURLException is a subclass of IOException, so this catch must come
                // first to be reached, and it leaves isNotFindLocalFile false.
                e.printStackTrace();
                Log.d("HomeFragment", "Url malformed");

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("HomeFragment", "IO Exception");
                isNotFindLocalFile = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // The result string is ignored by onPostExecute, which reads the fields instead.
            return "ok";
        }

        /**
         * Runs on the main thread after doInBackground, so writing the static colour here does not
         * race with the layout code.
         */
        @Override
        protected void onPostExecute(String result) {
            //stop spinner
            if (isShowSpinner)
                mSpinner.dismiss();

            if (success && !title_colore.isEmpty()) {
                // The value, already parsed once, is used by Color.parseColor in
                // addVerticalLayout, and already-built titles keep their colour.
                BaseFragment.TITLE_COLOUR = title_colore;

            }
        }
    }
}
