/*
 * Searches a keyword across live TV, sports, movie, TV show, build and app data held by sibling
 * fragments on mContext, and shows the hits as rows of logo tiles. onActivityCreated fills those
 * shared collections through chains of AsyncTask and Interlude loaders when they are still empty.
 * onSearch filters them into per-category hit lists whose rows stay aligned index by index with
 * mActionList, mSearchTitleList and mSearchDataList. Remote keys and taps move a focus index
 * across the text field, the search button and the grid, and CURRENT_ITEM_ID picks the tile that
 * onRunAction plays, launches, installs or opens. Choosing a build starts a task chain that checks
 * the player version, downloads an archive, wipes old player data, extracts it and writes player
 * files.
 */
package com.valsavel.streamgenie.fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsavel.streamgenie.PlayerActivity;
import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.utils.Constants;
import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.WaitDialog;
import com.valsavel.streamgenie.utils.apps.App;
import com.valsavel.streamgenie.utils.iptv.Interlude;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UFile;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UItem;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UToolSet;
import com.valsavel.streamgenie.utils.iptv.XMLParser.ChannelItem;
import com.valsavel.streamgenie.utils.iptv.XMLParser.ChannelItemParser;
import com.valsavel.streamgenie.utils.kodi.KodiItem;
import com.valsavel.streamgenie.utils.kodi.Util;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Relies on state inherited from BaseFragment: CURRENT_ITEM_ID holds the focused row at index 0
 * and the column at index 1, pg is the progress dialog shared by every download and extract task,
 * and IsDetailFragment routes keys to the TV show detail view while it is open.
 */
public class SearchFragment extends BaseFragment {
	private ImageView mBtnSearch, mImgEmpty;
	private LinearLayout mLayoutSearch;
	private EditText mTxtSearch;
	/**
	 * Last submitted keyword. It starts empty, so the onSearch call in onActivityCreated does
	 * nothing until the user has searched once.
	 */
	private String search_keyword = "";
	/**
	 * Focus position on this screen: 0 means focus has gone back to the side menu, 1 is the text
	 * field, 2 the search button and 3 the results grid. dispatchKeyEvent changes it and
	 * onSetHighLight turns each value into view state.
	 */
	private int mActiveElement = 0;
	
	/**
	 * Group titles found by the latest prepareData run. Each completion overwrites it, so with
	 * several categories loading at once it holds whichever finished last.
	 */
	public String[] mGroups = null;
	/**
	 * Preference file name. The file stores the title of the last installed build under the key
	 * "Title", and CheckVersion compares that title with the selected build.
	 */
	public static String buildPref = "BuildPref";

	/**
	 * String action keys, one per visible result row, in the same order as mSearchTitleList and
	 * mSearchDataList. onRunAction and onFavorite index it with CURRENT_ITEM_ID[0]. It is not
	 * mIPTVFragment.mActionList, which holds integer IPTV codes.
	 */
	public List<String> mActionList = new ArrayList<String>();
	/**
	 * Group-only items added by the TV show branch of prepareData, one per non-empty series group.
	 * Nothing in this class clears it, so repeated loads keep appending.
	 */
	public List<M3UItem> mTVShowGroupItemList = new ArrayList<M3UItem>();
	/**
	 * Hits from the last search, one list per category. The tile at column CURRENT_ITEM_ID[1] in a
	 * row is the element at that index in the list for that row's category.
	 */
	private List<App> mSearchedAppList = new ArrayList<App>();
	private List<KodiItem> mSearchedBuildList = new ArrayList<KodiItem>();
	private List<M3UItem> mSearchedLiveTVList = new ArrayList<M3UItem>();
	private List<M3UItem> mSearchedSportList = new ArrayList<M3UItem>();
	private List<M3UItem> mSearchedTVShowList = new ArrayList<M3UItem>();
	private List<M3UItem> mSearchedMovieList = new ArrayList<M3UItem>();

	private List<M3UItem> mTotalTVShowList = new ArrayList<M3UItem>();

	private WaitDialog spinner;
	private IPTV_DetailFragment detailFrag;
	
	private String ACTION_LIVETV;
	private String ACTION_SPORTS;
	private String ACTION_MOVIES;
	private String ACTION_TVSHOWS;
	private String ACTION_APPLICATIONS;
	private String ACTION_BUILDS;
	
	/**
	 * Player data directory on external storage. update creates it if needed, and ExtractFiles
	 * unpacks into a subfolder chosen by Util.checkOSVersion.
	 */
	private File XBMCPath;
	private SharedPreferences pre;
	/**
	 * APK target for DownloadApp, set in onCreateView. Every app download reuses this one path, so
	 * each download replaces the previous file.
	 */
	private File downloadedAppFile;
    private String downloadFilename = "app.apk";
    private File DownloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private String DownloadFileName = Util.MEDIA_PLAYER_FILE_NAME;
    /**
     * Installer target for downloadMediaPlayer, in the public Downloads folder.
     */
    private File downloadedFile = new File(DownloadFolder, DownloadFileName);
    private int MediaPlayerSize = -1;
    private String UpdateFileName = "update.zip";
    /**
     * Build archive written by DownloadUpdate, read by ExtractFiles and removed by deleteUpdate
     * after the splash and feed step.
     */
    private File updateFile = new File(DownloadFolder, UpdateFileName);
    private int localID = -1;
    private String localVersion = "";

	/**
	 * The base-class row lists are created here so onSearch can clear them even before any view
	 * exists.
	 */
	public SearchFragment() {
		mSearchTitleList = new ArrayList<>();
		mSearchDataList = new ArrayList<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each IPTV key has the form of ACTION_IPTV, an underscore, and the IPTV category code.
		// onRunAction compares these strings with equals against the keys stored per row in
		// mActionList.
		ACTION_LIVETV = mContext.ACTION_IPTV + "_" + IPTVFragment.IPTV_ACTION_LIVETV;
		ACTION_SPORTS = mContext.ACTION_IPTV + "_" + IPTVFragment.IPTV_ACTION_SPORTS;
		ACTION_MOVIES = mContext.ACTION_IPTV + "_" + IPTVFragment.IPTV_ACTION_MOVIE;
		ACTION_TVSHOWS = mContext.ACTION_IPTV + "_" + IPTVFragment.IPTV_ACTION_TVSHOW;
		// Applications and builds use the plain string form of their menu action, so one
		// mActionList can hold keys for every category.
		ACTION_APPLICATIONS = String.valueOf(mContext.ACTION_APPS);
		ACTION_BUILDS = String.valueOf(mContext.ACTION_KODI);
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		// The spinner is created per view and covers the search task. onSearch shows it and the
		// completion callback dismisses it.
		View view = inflator.inflate(R.layout.fragment_search, container, false);
		spinner = new WaitDialog(mContext);

		mListView = (LinearLayout) view.findViewById(R.id.listview_main);
		mListView.setOnTouchListener(mTouchListener());
		mLayoutContainer = (RelativeLayout) view.findViewById(R.id.main_container);

		mActiveBtn = (LinearLayout) view.findViewById(R.id.active_layout);
		mLayoutSearch = (LinearLayout) view.findViewById(R.id.linearlayout_search);
		mTxtSearch = (EditText) view.findViewById(R.id.edittext_search);
		mTxtSearch.setFocusable(false);
		mBtnSearch = (ImageView) view.findViewById(R.id.imageview_search);
		mImgEmpty = (ImageView) view.findViewById(R.id.imageview_empty);
		
		// Sizes scale with screen height. For a 1080-pixel display this gives a 135 px bar, 28 px
		// text, a 54 px square button and a 216 px square empty image.
		mLayoutSearch.getLayoutParams().height = Utils.DEVICE_HEIGHT / 8;
		mLayoutSearch.requestLayout();
		mTxtSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 38);
		mBtnSearch.getLayoutParams().height = Utils.DEVICE_HEIGHT / 20;
		mBtnSearch.getLayoutParams().width = Utils.DEVICE_HEIGHT / 20;
		mBtnSearch.requestLayout();
		
		mImgEmpty.getLayoutParams().width = Utils.DEVICE_HEIGHT / 5;
		mImgEmpty.getLayoutParams().height = Utils.DEVICE_HEIGHT / 5;
		mImgEmpty.requestLayout();
		
		// Below tablet size the fractions are larger. At 1080 pixels: a 180 px bar, 51 px text, a
		// 98 px button and a 360 px empty image.
		if (!Utils.isLargeThanTablet(mContext)) {
			mLayoutSearch.getLayoutParams().height = Utils.DEVICE_HEIGHT / 6;
			mLayoutSearch.requestLayout();
			mTxtSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 21);
			mBtnSearch.getLayoutParams().height = Utils.DEVICE_HEIGHT / 11;
			mBtnSearch.getLayoutParams().width = Utils.DEVICE_HEIGHT / 11;
			mBtnSearch.requestLayout();
			
			mImgEmpty.getLayoutParams().width = Utils.DEVICE_HEIGHT / 3;
			mImgEmpty.getLayoutParams().height = Utils.DEVICE_HEIGHT / 3;
			mImgEmpty.requestLayout();
		}
		
		// Every tile shows the default logo while loading, for an empty URI and on failure. Images
		// are decoded as RGB_565 and cached both in memory and on disk.
		mOpt = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo).showImageOnFail(R.drawable.default_logo)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Loader config: a 1 MB disk cache with MD5-hashed file names, one cached size per image
		// in memory, and LIFO order so the most recently requested tiles load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		 
		// mImgLoader is inherited, and init applies the config above to it.
		mImgLoader.init(config);
		
		// Placeholder detail fragment so dispatchKeyEvent always has a target. actionTVShow
		// replaces it with a fresh instance each time a show is opened.
		detailFrag = new IPTV_DetailFragment();
		downloadedAppFile = new File(DownloadFolder, downloadFilename);
		pre = mContext.getSharedPreferences(buildPref, Context.MODE_PRIVATE);
		// Built from the player package name, the same package that actionBuild checks and
		// updateMediaPlayer uninstalls.
		XBMCPath = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE);
		
		// init wires listeners onto the views found above, so it has to run after every
		// findViewById call.
		init();
		
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Repeats the last search when the view is rebuilt. An empty keyword returns at once.
		onSearch(search_keyword);
		// Loads the app and build catalogs only when the shared lists are still empty. Each
		// row-count task then starts one data task per catalog row, and the rows are what onSearch
		// scans.
		if (mContext.mAppsFragment.mAppsDataList.size() == 0) {
			new GetAppsRowCount("Row count", "apps/rows.txt", false, mContext).execute();
		}
		if (mContext.mKodiFragment.mKodiDataList.size() == 0) {
			new GetBuildsRowCount("Row count", "kodi/rows.txt", false, mContext).execute();
		}
		// IPTV data loads only when IPTV is in the menu and its action codes have not been read
		// yet. Every shared IPTV collection is cleared first, so the loaders append to empty lists
		// and GetIPTVAction can rebuild mM3UDataList with fresh null slots.
		if (mContext.mListMenuAction != null) {
			if (mContext.mListMenuAction.contains(String.valueOf(mContext.ACTION_IPTV)) && mContext.mIPTVFragment.mActionList.size() == 0) {
				mContext.mIPTVFragment.mChannelDataMap_id.clear();
				mContext.mIPTVFragment.mChannelDataMap_name.clear();
				mContext.mIPTVFragment.mMovieMap.clear();
				mContext.mIPTVFragment.mTVShowsMap.clear();
				mContext.mIPTVFragment.mLiveTVMap.clear();
				mContext.mIPTVFragment.mSportsMap.clear();
				mContext.mIPTVFragment.mAdultMovieMap.clear();
				mContext.mIPTVFragment.mIPTVTitleList.clear();
				mContext.mIPTVFragment.mIPTVSubTitleList.clear();
				mContext.mIPTVFragment.mM3UDataList.clear();
				mContext.mIPTVFragment.mM3USubDataList.clear();
				mContext.mIPTVFragment.mM3UAdultDataList.clear();
				mContext.mIPTVFragment.mActionList.clear();
				mContext.mIPTVFragment.mSportsGroupList.clear();
				mContext.mIPTVFragment.mLiveTVGroupList.clear();
				mContext.mIPTVFragment.mAdultGroupList.clear();
				mContext.mIPTVFragment.mUKLiveTVList.clear();
				// GetIPTVAction reads the action codes and starts one loader per category.
				// prepareChannelData runs alongside it and replaces the id and name maps when it
				// completes.
				new GetIPTVAction().execute();
				prepareChannelData(com.valsavel.streamgenie.utils.iptv.Util.IPTV_MASTER_CHANNEL_URL, 1);
			}
		}
	}

	/**
	 * Handles key releases only and always consumes the event. While the detail fragment is open,
	 * every key goes to it.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (IsDetailFragment) {
			detailFrag.dispatchKeyEvent(event);
			return true;
		}
		
		if(event.getAction() == KeyEvent.ACTION_UP) {
			switch(event.getKeyCode()) {
				// Up from the field, the button or the menu state sends focus back to the side
				// menu. From the grid's first row, or with no rows, it goes to the text field.
				// Otherwise onMoveTopToDown moves within the grid.
				case (KeyEvent.KEYCODE_DPAD_UP):
					if (mActiveElement <= 2) {
						mActiveElement = 0;
						onSetHighLight(mActiveElement);
					    mContext.onDeactiveMenuItem();
					} else if ((CURRENT_ITEM_ID[0] == 0) || (mRowList.size() == 0)) {
						mActiveElement = 1;
						onSetHighLight(mActiveElement);
					} else {
						onMoveTopToDown();
					}
					break;
				// Down steps through 0, 1, 2 and 3 (menu, field, button, grid). Once in the grid,
				// onMoveDownToTop handles the move.
				case (KeyEvent.KEYCODE_DPAD_DOWN):
					if(mActiveElement < 3) {
						mActiveElement += 1;
						onSetHighLight(mActiveElement);
					} else {
						onMoveDownToTop();
					}
					break;
				// Left from any non-grid position, including 0, lands on the text field. In the
				// grid, onMoveLeftToRight handles it.
				case (KeyEvent.KEYCODE_DPAD_LEFT):
					if (mActiveElement <= 2) {
						mActiveElement = 1;
						onSetHighLight(mActiveElement);
					} else {
						onMoveLeftToRight();
					}
					break;
				// Right moves from the field to the button and hands grid moves to
				// onMoveRightToLeft. From 0 or from the button it does nothing.
				case (KeyEvent.KEYCODE_DPAD_RIGHT):
					if (mActiveElement == 1) {
						mActiveElement = 2;
						onSetHighLight(mActiveElement);
					} else if(mActiveElement == 3){
						onMoveRightToLeft();
					}
					break;
				case (KeyEvent.KEYCODE_ENTER):
				case (KeyEvent.KEYCODE_DPAD_CENTER):
					// Enter acts only while this screen owns focus, per
					// mContext.CURRENT_MENU_ID_ACTIVE.
					if(mContext.CURRENT_MENU_ID_ACTIVE) {
						if(mActiveElement == 3) {
							if (mActionList.size() > 0) {
								// A row index of -1 is what every search sets, meaning nothing is
								// selected yet. Enter then only moves into the grid through
								// onMoveDownToTop.
								if (CURRENT_ITEM_ID[0] > -1) {
									if (mActionList.size() > CURRENT_ITEM_ID[0]) {
										// The hold time runs from mContext.mDownTime to this
										// release. With a 500 ms timeout, a press at 1000 ms
										// released at 1600 ms gives 600, above 500, so it opens
										// the favourite prompt instead of running the action.
										if ((event.getEventTime() - mContext.mDownTime) > ViewConfiguration.getLongPressTimeout()) {
											if (!IsDetailFragment) {
												onFavorite();
											}
										} else {
											onRunAction(mActionList.get(CURRENT_ITEM_ID[0]));
										}
									}
								} else {
									onMoveDownToTop();
								}
							}
						} else if(mActiveElement == 2) {
							// The toast warns about a blank keyword, and onSearch is still called;
							// it returns early for an empty string.
							if(mTxtSearch.getText().toString().isEmpty()) {
								Utils.Toast(mContext, "Please enter keyword.");
							}
							search_keyword = mTxtSearch.getText().toString();
							onSearch(search_keyword);
						}else if(mActiveElement == 1) {
							mTxtSearch.requestFocus();
							// Forces the soft keyboard to toggle, since a remote has no tap to
							// open it.
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
					break;
				case (KeyEvent.KEYCODE_MENU):
					// Menu is a second way to open the favourite prompt, with the same bounds
					// checks as a long Enter press.
					if ((mActiveElement == 3) && (mActionList.size() > 0) && (CURRENT_ITEM_ID[0] > -1))
						if (mActionList.size() > CURRENT_ITEM_ID[0]) {
							if (!IsDetailFragment) {
								onFavorite();
							}
						}
					break;
			}
		}
		return true;
	}

	/**
	 * Changes only the text field's focusability and the search button's background. Values 0 and
	 * 3 look the same here; tile highlight in the grid is handled by the inherited movement
	 * methods.
	 */
	private void onSetHighLight(int element) {
		switch(element) {
			case 0:
				mTxtSearch.setFocusable(false);
				mBtnSearch.setBackgroundResource(R.drawable.rectangle_noborder_button_bg);
				break;
			case 1:
				mTxtSearch.setFocusable(true);
				mTxtSearch.requestFocus();
				mBtnSearch.setBackgroundResource(R.drawable.rectangle_noborder_button_bg);
				break;
			case 2:
				mTxtSearch.setFocusable(false);
				mBtnSearch.setBackgroundResource(R.drawable.rectangle_focus_noborder_button_bg);
				break;
			case 3:
				mTxtSearch.setFocusable(false);
				mBtnSearch.setBackgroundResource(R.drawable.rectangle_noborder_button_bg);
				break;
		}
	}

	/**
	 * The touch listeners mirror the key paths. Each first checks CURRENT_MENU_ID_ACTIVE, and if
	 * this screen is not active it only activates it through onActiveMenuItem.
	 */
	public void init() {
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mContext.CURRENT_MENU_ID_ACTIVE) {
					mActiveElement = 2;
					if(mTxtSearch.getText().toString().isEmpty()) {
						Utils.Toast(mContext, "Please enter keyword.");
					}
					search_keyword = mTxtSearch.getText().toString();
					onSearch(search_keyword);
				} else {
					mContext.onActiveMenuItem();
				}
			}
		});

		// Tapping the grid runs the focused tile's action. If no tile is selected yet it hands off
		// to onMoveDownToTop.
		mActiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContext.CURRENT_MENU_ID_ACTIVE) {
					mActiveElement = 3;
					onSetHighLight(mActiveElement);
					if(mActionList.size() > 0) {
						if(CURRENT_ITEM_ID[0] > -1) {
							if(mActionList.size() > CURRENT_ITEM_ID[0]) {
								onRunAction(mActionList.get(CURRENT_ITEM_ID[0]));
							}
						} else {
							onMoveDownToTop();
						}
					}
				} else {
					mContext.onActiveMenuItem();
				}
			}
		});

		// Returning true consumes the long click, so the plain click listener above does not fire
		// for the same touch.
		mActiveBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if(mContext.CURRENT_MENU_ID_ACTIVE) {
					mActiveElement = 3;
					onSetHighLight(mActiveElement);
					if (CURRENT_ITEM_ID[0] > -1 && mActionList.size() > CURRENT_ITEM_ID[0]) {
						onFavorite();
					}
				} else {
					mContext.onActiveMenuItem();
				}
				return true;
			}
		});

		mTxtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mContext.CURRENT_MENU_ID_ACTIVE) {
					mTxtSearch.setFocusableInTouchMode(true);
					mTxtSearch.requestFocus();
					mActiveElement = 1;
					onSetHighLight(mActiveElement);

					// The keyboard request is posted 100 ms later, after the focus request above
					// has been handled.
					mTxtSearch.postDelayed(new Runnable() {
						@Override
						public void run() {
							InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.showSoftInput(mTxtSearch, InputMethodManager.SHOW_IMPLICIT);
						}
					}, 100);
				} else {
					mContext.onActiveMenuItem();
				}
			}
		});

		// Tapping the empty-results image toggles the screen: if active it gives focus back to the
		// menu, otherwise it activates the screen and focuses the text field.
		mImgEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mContext.CURRENT_MENU_ID_ACTIVE) {
					mContext.onDeactiveMenuItem();
				} else {
					mContext.onActiveMenuItem();
					mActiveElement = 1;
					onSetHighLight(mActiveElement);
				}
			}
		});
	}


	/**
	 * Rebuilds every result list from nothing in the Interlude task, then the callback switches
	 * between the grid and the empty image. Matching is a case-insensitive substring test through
	 * containsIgnoreCase.
	 */
	public void onSearch(final String keyword) {
		if(keyword.isEmpty()) {
			return;
		}
		spinner.show();
		Interlude interlude = new Interlude(mContext, new Interlude.Task(false) {
			@Override
			public void execute() {
				// All lists are cleared first, so hits from an earlier keyword never carry over
				// into the new rows.
				mSearchTitleList.clear();
				mSearchDataList.clear();
				mActionList.clear();
				mSearchedBuildList.clear();
				mSearchedAppList.clear();
				mSearchedLiveTVList.clear();
				mSearchedSportList.clear();
				mSearchedTVShowList.clear();
				mSearchedMovieList.clear();
				
				for (int i = 0; i < mContext.mIPTVFragment.mLiveTVGroupList.size(); i++) {
					// Live TV group lines have the form "logo;group", so part 1 is the key into
					// mLiveTVMap. Lines also listed in mAdultGroupList are skipped, which keeps
					// the adult groups that GetLiveTVGroup appends out of the results.
					String group_name = mContext.mIPTVFragment.mLiveTVGroupList.get(i).split(";")[1];
					M3UItem[] items;
					if (!mContext.mIPTVFragment.mAdultGroupList.contains(mContext.mIPTVFragment.mLiveTVGroupList.get(i))) {
						items = mContext.mIPTVFragment.mLiveTVMap.get(group_name);
					} else {
						continue;
					}
					if (items != null) {
						for (int j = 0; j < items.length; j++) {
							if (items[j].getChannelName() != null) {
								if (containsIgnoreCase(items[j].getChannelName(), keyword)) {
									mSearchedLiveTVList.add(items[j]);
								}
							}
						}
					}
				}
				
				for (int i = 0; i < mContext.mIPTVFragment.mSportsGroupList.size(); i++) {
					// Sports lines use the same "logo;group" form. No adult filtering is applied
					// here.
					String group_name = mContext.mIPTVFragment.mSportsGroupList.get(i).split(";")[1];
					M3UItem[] items = mContext.mIPTVFragment.mSportsMap.get(group_name);
					if (items != null) {
						for (int j = 0; j < items.length; j++) {
							if (items[j].getChannelName() != null) {
								if (containsIgnoreCase(items[j].getChannelName(), keyword)) {
									mSearchedSportList.add(items[j]);									
								}
							}
						}
					}
				}
				
				// Walks movie groups by position in keySet().toArray(), which builds a new array
				// on every pass. Hit order follows the map's key order.
				for (int i = 0; i < mContext.mIPTVFragment.mMovieMap.keySet().size(); i++) {
					String group_name = (String) mContext.mIPTVFragment.mMovieMap.keySet().toArray()[i];
					M3UItem[] items = mContext.mIPTVFragment.mMovieMap.get(group_name);
					if (items != null) {
						for (int j = 0; j < items.length; j++) {
							if (items[j].getChannelName() != null) {
								if (containsIgnoreCase(items[j].getChannelName(), keyword)) {
									mSearchedMovieList.add(items[j]);
								}
							}
						}
					}
				}

				// Collapses TV show episodes to one hit per series, the series name being the text
				// before the first " - ". "Show - S01E02" yields "Show", and a later "Show -
				// S01E03" finds "Show" already present and is skipped. Items with an empty group
				// title are not searched.
				for (int i = 0; i < mContext.mIPTVFragment.mTVShowsMap.keySet().size(); i++) {
					String group_name = (String) mContext.mIPTVFragment.mTVShowsMap.keySet().toArray()[i];
					M3UItem[] items = mContext.mIPTVFragment.mTVShowsMap.get(group_name);
					if (items != null) {
						for (int j = 0; j < items.length; j++) {
							if(!items[j].getGroupTitle().isEmpty()) {
								if (items[j].getChannelName() != null) {
									String channel_name = items[j].getChannelName().split(" - ")[0];
									if (containsIgnoreCase(channel_name, keyword)) {
										boolean isAdded = false;
										// Linear scan over the series already added, so its cost
										// grows with the square of the number of matching series.
										for (int m = 0; m < mSearchedTVShowList.size(); m++) {
											if(channel_name.equals(mSearchedTVShowList.get(m).getChannelName().split(" - ")[0])) {
												isAdded = true;
												break;
											}
										}
										if (!isAdded) {
											if (!channel_name.isEmpty()) {
												// A new item rather than the episode itself, so its
												// group title can be the map key. actionTVShow uses
												// that key to fetch the show's episodes from
												// mTVShowsMap.
												M3UItem item_temp_channel = new M3UItem();
												item_temp_channel.setGroupTitle(group_name);
												item_temp_channel.setChannelName(items[j].getChannelName());
												item_temp_channel.setLogoURL(items[j].getLogoURL());
												item_temp_channel.setDescription(items[j].getDescription());
												mSearchedTVShowList.add(item_temp_channel);
											}
										}
									}
								}
							}
						}
					}
				}

				// Each outer list is one catalog row. Build titles are matched directly, with no
				// grouping or dedup.
				for (int i = 0; i < mContext.mKodiFragment.mKodiDataList.size(); i++) {
					for(int j = 0; j < mContext.mKodiFragment.mKodiDataList.get(i).size(); j++) {
						KodiItem item = mContext.mKodiFragment.mKodiDataList.get(i).get(j);
						if(item.getTitle() != null) {
							if (containsIgnoreCase(item.getTitle(), keyword)) {
								mSearchedBuildList.add(item);
							}
						}
					}
				}

				for (int i = 0; i < mContext.mAppsFragment.mAppsDataList.size(); i++) {
					for(int j = 0; j < mContext.mAppsFragment.mAppsDataList.get(i).size(); j++) {
						App app = mContext.mAppsFragment.mAppsDataList.get(i).get(j);
						if(app.getTitle() != null) {
							if (containsIgnoreCase(app.getTitle(), keyword)) {
								mSearchedAppList.add(app);
							}
						}
					}
				}
				
				// Adds one row per non-empty category in a fixed order: Live TV, Sports, Movies,
				// TV Shows, Builds, Applications. Each row appends its title, action key and logo
				// URLs at the same index, keeping the three lists aligned.
				if(mSearchedLiveTVList.size() > 0) {
					mSearchTitleList.add("Live TV");
					mActionList.add(ACTION_LIVETV);
					List<String> items = new ArrayList<String>();
					for (int i = 0; i < mSearchedLiveTVList.size(); i++) {
						items.add(mSearchedLiveTVList.get(i).getLogoURL());
					}
					mSearchDataList.add(items);
				}
				
				if(mSearchedSportList.size() > 0) {
					mSearchTitleList.add("Sports");
					mActionList.add(ACTION_SPORTS);
					List<String> items = new ArrayList<String>();
					for (int i = 0; i < mSearchedSportList.size(); i++) {
						items.add(mSearchedSportList.get(i).getLogoURL());
					}
					mSearchDataList.add(items);
				}
				
				if(mSearchedMovieList.size() > 0) {
					mSearchTitleList.add("Movies");
					mActionList.add(ACTION_MOVIES);
					List<String> items = new ArrayList<String>();
					for (int i = 0; i < mSearchedMovieList.size(); i++) {
						items.add(mSearchedMovieList.get(i).getLogoURL());
					}
					mSearchDataList.add(items);
				}
				
				if(mSearchedTVShowList.size() > 0) {
					mSearchTitleList.add("TV Shows");
					mActionList.add(ACTION_TVSHOWS);
					List<String> items = new ArrayList<String>();
					for (int i = 0; i < mSearchedTVShowList.size(); i++) {
						items.add(mSearchedTVShowList.get(i).getLogoURL());
					}
					mSearchDataList.add(items);
				}
				
				if(mSearchedBuildList.size() > 0) {
					mSearchTitleList.add("Builds");
					mActionList.add(ACTION_BUILDS);
					List<String> items = new ArrayList<String>();
					for (int i = 0; i < mSearchedBuildList.size(); i++) {
						items.add(mSearchedBuildList.get(i).getLogoURL());
					}
					mSearchDataList.add(items);
				}

				if(mSearchedAppList.size() > 0) {
					mSearchTitleList.add("Applications");
					mActionList.add(ACTION_APPLICATIONS);
					List<String> items = new ArrayList<String>();
					for(int i = 0; i < mSearchedAppList.size(); i++) {
						items.add(mSearchedAppList.get(i).getLogoURL());
					}
					mSearchDataList.add(items);
				}
			}
		});
		interlude.setCallback(new Interlude.Callback() {
			@Override
			public void onCompleted() {
				// With hits, trace_column is reset and both selection indexes go to -1, so the
				// next key starts at the grid's top. The top padding is zeroed before
				// addVerticalLayout builds the rows. With no hits, the grid and its action button
				// are hidden and the empty image is shown.
				spinner.dismiss();
				if(mSearchDataList.size() > 0) {
					trace_column = new int[20];
					CURRENT_ITEM_ID[0] = -1;
					CURRENT_ITEM_ID[1] = -1;
					mImgEmpty.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mActiveBtn.setVisibility(View.VISIBLE);
					mListView.setPadding(mListView.getPaddingLeft(), 0, mListView.getPaddingRight(), mListView.getPaddingBottom());
					addVerticalLayout(mListView);
				} else {
					mImgEmpty.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mActiveBtn.setVisibility(View.GONE);
				}
			}
		});
		interlude.excute();
	}

	/**
	 * Tries every start offset from the last possible one down to 0 with a case-insensitive
	 * regionMatches. For "Live Sports" and "sports", length 6, the first offset tried is 11 - 6 =
	 * 5, and it matches. A search string longer than the text starts at a negative offset and
	 * returns false. An empty search returns true, and a null argument returns false.
	 */
	public static boolean containsIgnoreCase(String str, String searchStr)     {
		if (str == null || searchStr == null) return false;

		final int length = searchStr.length();
		if (length == 0)
			return true;

		for (int i = str.length() - length; i >= 0; i--) {
			if (str.regionMatches(true, i, searchStr, 0, length))
				return true;
		}

		return false;
	}

	/**
	 * Loads an M3U playlist from path and groups its items by group title. On completion it stores
	 * the groups in the IPTVFragment map for the action and builds category tiles into that
	 * action's slot of mM3UDataList. The shared progress dialog is dismissed once no slot is null.
	 */
	public void prepareData(final String path, final int action) {
		final ArrayList<Pair<String, M3UItem[]>> data = new ArrayList<>();
		Interlude interlude = new Interlude(mContext, new Interlude.Task(false) {
			// The grouping map belongs to this task, so concurrent calls for different categories
			// do not mix items. Results reach the callback through the captured data list.
			private final HashMap<String,ArrayList<M3UItem>> map = new HashMap<>();

			@Override
			public void execute() {
				M3UFile m3ufile = M3UToolSet.load(path);
				Log.d(ImageLoader.TAG, "Load [" + path + "]");

				if (!m3ufile.getItems().isEmpty()) {
					String group_name = "";
					for (M3UItem item: m3ufile.getItems()) {
						// In TV show playlists an item with a blank group title joins the nearest
						// earlier titled item's group. Before any titled item, map.get("") is null
						// and the item is dropped. Items with a null group title are always
						// dropped.
						if (action == IPTVFragment.IPTV_ACTION_TVSHOW) { //tv shows
							if (item.getGroupTitle() != null) {
								ArrayList<M3UItem> list;
								if (!item.getGroupTitle().isEmpty()) {
									group_name = item.getGroupTitle();
									if (map.containsKey(item.getGroupTitle()))
										list = map.get(item.getGroupTitle());
									else {
										list = new ArrayList<>();
										map.put(item.getGroupTitle(), list);
									}
								} else
									list = map.get(group_name);
								if (list != null)
									list.add(item);
							}
						} else { //others
							// For every other action an empty group title becomes its own group
							// under the key "".
							if (item.getGroupTitle() != null) {
								ArrayList<M3UItem> list;
								if (map.containsKey(item.getGroupTitle()))
									list = map.get(item.getGroupTitle());
								else {
									list = new ArrayList<>();
									map.put(item.getGroupTitle(), list);
								}
								list.add(item);
							}
						}
					}

					// Pairs follow HashMap iteration order, so group order is unspecified until a
					// branch below sorts or reorders it.
					Iterator<String> it = map.keySet().iterator();
					while(it.hasNext()) {
						String key = it.next();
						data.add(new Pair<>(key, map.get(key).toArray(new M3UItem[0])));
					}
				}
			}
		});
		interlude.setCallback(new Interlude.Callback() {
			@Override
			public void onCompleted() {
				final ArrayList<String> groups = new ArrayList<>();
				for (Pair<String, M3UItem[]> x: data) {
					groups.add(x.first);
					if (action == IPTVFragment.IPTV_ACTION_MOVIE){
						mContext.mIPTVFragment.mMovieMap.put(x.first, x.second);
					} else if (action == IPTVFragment.IPTV_ACTION_TVSHOW) {
						mContext.mIPTVFragment.mTVShowsMap.put(x.first, x.second);
					} else if (action == IPTVFragment.IPTV_ACTION_LIVETV) {
						// Live TV and sports logos are derived from the channel name with spaces,
						// '|', '*', ':' and '/' removed. "News: 24/7" becomes
						// "images/live/News247.png" under IPTV_URL. Every channel name here has to
						// be non-null for the replace calls.
						for (int j = 0; j < x.second.length; j++)
							x.second[j].setLogoURL(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "images/live/" + x.second[j].getChannelName().replace(" ", "").replace("|", "").replace("*", "").replace(":", "").replace("/", "") + ".png");
						mContext.mIPTVFragment.mLiveTVMap.put(x.first, x.second);
					} else if (action == IPTVFragment.IPTV_ACTION_SPORTS) {
						for (int j = 0; j < x.second.length; j++)
							x.second[j].setLogoURL(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "images/live/" + x.second[j].getChannelName().replace(" ", "").replace("|", "").replace("*", "").replace(":", "").replace("/", "") + ".png");
						mContext.mIPTVFragment.mSportsMap.put(x.first, x.second);
					} else if (action == IPTVFragment.IPTV_ACTION_247) {
					} else if (action == IPTVFragment.IPTV_ACTION_ADULT_MOVIE) {
						mContext.mIPTVFragment.mAdultMovieMap.put(x.first, x.second);
					}
				}

				// With no groups, a dialog names the category. "Got it" dismisses both the dialog
				// and pg, so an empty category ends the shared progress dialog even while other
				// slots are still null.
				mGroups = groups.toArray(new String[0]);
				if (mGroups.length==0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					if (action == IPTVFragment.IPTV_ACTION_MOVIE)
						builder.setMessage("No found Movie channels.");
					else if (action == IPTVFragment.IPTV_ACTION_TVSHOW)
						builder.setMessage("No found TV Show channels.");
					else if (action == IPTVFragment.IPTV_ACTION_LIVETV)
						builder.setMessage("No found Live TV channels.");
					else if (action == IPTVFragment.IPTV_ACTION_SPORTS)
						builder.setMessage("No found Sports channels.");
					else if (action == IPTVFragment.IPTV_ACTION_247)
						builder.setMessage("No found 24/7 channels.");
					else if (action == IPTVFragment.IPTV_ACTION_ADULT_MOVIE)
						builder.setMessage("No found Adult Movie channels.");
					builder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							pg.dismiss();
						}
					}).show();
				} else {
					ArrayList<M3UItem> mM3UItemList = new ArrayList<M3UItem>();
					if (action == IPTVFragment.IPTV_ACTION_MOVIE) { //movies
						for (String group_title : mGroups) {
							final M3UItem item = new M3UItem();
							item.setGroupTitle(group_title);
							item.setLogoURL(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "images/movies/" + group_title + ".png");
							mM3UItemList.add(item);
						}
						// indexOf(action) boxes the code and finds this category's slot in the
						// integer action list. The action has to be present there, since
						// GetIPTVAction sized mM3UDataList from that list.
						mContext.mIPTVFragment.mM3UDataList.set(mContext.mIPTVFragment.mActionList.indexOf(action), mM3UItemList);
					} else if (action == IPTVFragment.IPTV_ACTION_TVSHOW) { //tv shows
						mTotalTVShowList.clear();
						// Groups are sorted by String natural order, which is case-sensitive.
						// Tiles, mTVShowGroupItemList entries and mTVShowsList entries added here
						// all follow that order, and empty titles are skipped for all three.
						Arrays.sort(mGroups);
						for (String group_title : mGroups) {
							if(!group_title.isEmpty()) {
								M3UItem item = new M3UItem();
								M3UItem group = new M3UItem();
								group.setGroupTitle(group_title);
								mTVShowGroupItemList.add(group);
								item.setGroupTitle(group_title);
								item.setLogoURL(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "images/series/" + group_title + ".png");
								mM3UItemList.add(item);

								M3UItem[] mTVshows = mContext.mIPTVFragment.mTVShowsMap.get(group_title);
								List<M3UItem> mTVLists = new ArrayList<M3UItem>(); 
								// Each group's episode array is copied into a new list before
								// being added to mTVShowsList.
								mTVLists.addAll(Arrays.asList(mTVshows));
								mContext.mIPTVFragment.mTVShowsList.add(mTVLists);
							}
						}
						mContext.mIPTVFragment.mM3UDataList.set(mContext.mIPTVFragment.mActionList.indexOf(action), mM3UItemList);
					} else if (action == IPTVFragment.IPTV_ACTION_LIVETV) {
						M3UItem item = new M3UItem();
						// Compares every group line with every found group. A line containing "UK
						// |" or "IRL |" sends its tile to mUKLiveTVList, other lines to the main
						// list. Each tile takes its logo from part 0 of the "logo;group" line.
						// Listed groups absent from the playlist produce no tile, and tile order
						// follows the group list file.
						for (String group: mContext.mIPTVFragment.mLiveTVGroupList) {
							for (String group_title : mGroups) {
								if(group.contains("UK |") || group.contains("IRL |")) {	
									String[] temp = group.split(";");
									if(temp.length > 1) {
										if(group_title.equals(temp[1])) {
											item = new M3UItem();
											item.setGroupTitle(group_title);
											item.setLogoURL(temp[0]);
											mContext.mIPTVFragment.mUKLiveTVList.add(item);
										}
									}
								} else {
									String[] temp = group.split(";");
									if(temp.length > 1) {
										if(group_title.equals(temp[1])) {
											item = new M3UItem();
											item.setGroupTitle(group_title);
											item.setLogoURL(temp[0]);
											mM3UItemList.add(item);
										}
									}
								}
							}
						}
						// The UK and IRL groups are folded into one "UK Live TV" tile that uses
						// the first such group's logo and is placed after the other tiles.
						if (!mContext.mIPTVFragment.mUKLiveTVList.isEmpty()) {
							item = new M3UItem();
							item.setGroupTitle("UK Live TV");
							item.setLogoURL(mContext.mIPTVFragment.mUKLiveTVList.get(0).getLogoURL());
							mM3UItemList.add(item);
						}
						mContext.mIPTVFragment.mM3UDataList.set(mContext.mIPTVFragment.mActionList.indexOf(action), mM3UItemList);
					} else if (action == IPTVFragment.IPTV_ACTION_SPORTS) {
						// The outer loop here runs over found groups, so sports tile order follows
						// the playlist map order rather than the group list file.
						for (String group_title : mGroups) {
							for (String group: mContext.mIPTVFragment.mSportsGroupList) {
								String[] temp = group.split(";");
								if(temp.length > 1) {
									if(group_title.equals(temp[1])) {
										M3UItem item = new M3UItem();
										item.setGroupTitle(group_title);
										item.setLogoURL(temp[0]);
										mM3UItemList.add(item);
									}
								}
							}
						}
						mContext.mIPTVFragment.mM3UDataList.set(mContext.mIPTVFragment.mActionList.indexOf(action), mM3UItemList);
					} else if (action == IPTVFragment.IPTV_ACTION_247) {
						// 24/7 channels go into the slot as individual channel items, not one tile
						// per group.
						for (Pair<String, M3UItem[]> x: data) {
							for (M3UItem item: x.second)
								mM3UItemList.add(item);
						}
						mContext.mIPTVFragment.mM3UDataList.set(mContext.mIPTVFragment.mActionList.indexOf(action), mM3UItemList);
					} else if (action == IPTVFragment.IPTV_ACTION_ADULT_MOVIE) {
						for (String group_title : mGroups) {
							M3UItem item = new M3UItem();
							item.setGroupTitle(group_title);
							item.setLogoURL(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "images/movies/" + group_title + ".png");
							mM3UItemList.add(item);
						}
						// Adult tiles use the single slot in mM3UAdultDataList, not mM3UDataList.
						mContext.mIPTVFragment.mM3UAdultDataList.set(0, mM3UItemList);
					}
					// pg stays up until every action slot has been filled, so it closes only after
					// the last category finishes.
					if (!mContext.mIPTVFragment.mM3UDataList.contains(null))
						pg.dismiss();
				}
			}
		});
		interlude.excute();
	}
	
	/**
	 * Parses channel guide data and splits it into runs of consecutive items that share an id
	 * (case-insensitive), and separately runs that share a name. On completion the two maps
	 * replace the IPTV fragment's id and name maps.
	 */
	public void prepareChannelData(final String path, final int category) {
		final HashMap<String, ArrayList<ChannelItem>> map_id = new HashMap<>();
		final HashMap<String, ArrayList<ChannelItem>> map_name = new HashMap<>();
		Interlude interlude = new Interlude(mContext, new Interlude.Task(false) {
			@Override
			public void execute() {
				List<ChannelItem> data = ChannelItemParser.parse(path);
				ArrayList<ChannelItem> temp_id = new ArrayList<ChannelItem>();
				ArrayList<ChannelItem> temp_name = new ArrayList<ChannelItem>();
				
				if(data != null && data.size() > 0) {
					// Both run trackers start from the first item, so the first comparison always
					// matches.
					String channelID = data.get(0).getChannelID();
					String channelName = data.get(0).getmChannelName();
					for(int i = 0; i < data.size(); i++) {
						ChannelItem item = data.get(i);
						// Only consecutive items are grouped, and a run is stored when the id
						// changes. An id that appears again later replaces its earlier run under
						// the same key. Ids A, A, B, A end as A holding only the fourth item and B
						// holding the third.
						if(item.getChannelID().equalsIgnoreCase(channelID)) {
							temp_id.add(item);
						} else {
							map_id.put(channelID, temp_id);
							channelID = item.getChannelID();
							temp_id = new ArrayList<ChannelItem>();
							temp_id.add(item);
						}
						// Items with a null name are left out of the name runs but still counted
						// in the id runs.
						if(item.getmChannelName() != null) {
							if(item.getmChannelName().equalsIgnoreCase(channelName)) {
								temp_name.add(item);
							} else {
								map_name.put(channelName, temp_name);
								channelName = item.getmChannelName();
								temp_name = new ArrayList<ChannelItem>();
								temp_name.add(item);
							}
						}
						// The final runs are stored at the last item, since no later change exists
						// to trigger their storing.
						if(i == data.size() - 1) {
							map_id.put(channelID, temp_id);
							map_name.put(channelName, temp_name);
						}
					}
					
				}		    	
		    }
		});
		interlude.setCallback(new Interlude.Callback() {
			@Override
			public void onCompleted() {
				// Both maps are assigned whole in the callback, so the IPTV fragment never sees
				// them half filled.
				mContext.mIPTVFragment.mChannelDataMap_id = map_id;
		    	mContext.mIPTVFragment.mChannelDataMap_name = map_name;
			}
		});
		interlude.excute();
	}
	
	/**
	 * Dispatches on the row's action key, and unknown keys do nothing. Each handler reads the tile
	 * at CURRENT_ITEM_ID[1] from its own category's hit list.
	 */
	public void onRunAction(String action) {
		if (action.equals(ACTION_LIVETV)) {
			actionLiveTV();
		} else if (action.equals(ACTION_SPORTS)) {
			actionSports();
		} else if (action.equals(ACTION_MOVIES)) {
			actionMovie();
		} else if (action.equals(ACTION_TVSHOWS)) {
			actionTVShow();
		} else if (action.equals(ACTION_APPLICATIONS)) {
			actionApplication();
		} else if (action.equals(ACTION_BUILDS)) {
			actionBuild();
		}
	}
	
	public void actionApplication() {
		// The column index has to fall within this category's hits; the check compares it with the
		// list size.
		if (mSearchedAppList.size() > CURRENT_ITEM_ID[1]) {
			final App app = mSearchedAppList.get(CURRENT_ITEM_ID[1]);
			//check if app is installed
			if (app.getPackage() != null && Utils.isPackageInstalled(app.getPackage(), mContext)) {
				Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(app.getPackage());
				// Installed packages without a launcher activity have no launch intent
				if (launchIntent != null)
					startActivityForResult(launchIntent, 1);
				String content = mSearchedAppList.get(CURRENT_ITEM_ID[1]).getLogoURL() + ";" + mSearchedAppList.get(CURRENT_ITEM_ID[1]).getTitle() + ";" + mSearchedAppList.get(CURRENT_ITEM_ID[1]).getAPKUrl() + ";" + mSearchedAppList.get(CURRENT_ITEM_ID[1]).getPackage() + ";" + mSearchedAppList.get(CURRENT_ITEM_ID[1]).getGenre();
				Utils.writeFavoriteTxtList(Utils.USED_APPS_TXT_FILENAME, content, mContext);	
			} else {
				// For an app not installed, two dialogs follow: the offer, then the disclaimer.
				// Only "I AGREE" starts DownloadApp and records the app, reading CURRENT_ITEM_ID
				// at click time.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(app.getTitle() + " is not currently installed on this device.\nWould you like to download it now?");
				builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("General disclaimer: By downloading or using you are agreeing that the author takes no responsibility for the content or reliability of any of the addons included. The author does not host, distribute or have any control over any of the content that may be provided by any addon. It is the users responsibility to ensure the legality of use within their country.");
						builder.setPositiveButton("I AGREE", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								new DownloadApp().execute(app.getAPKUrl());
								String content = mSearchedAppList.get(CURRENT_ITEM_ID[1]).getLogoURL() + ";" + mSearchedAppList.get(CURRENT_ITEM_ID[1]).getTitle() + ";" + mSearchedAppList.get(CURRENT_ITEM_ID[1]).getAPKUrl() + ";" + mSearchedAppList.get(CURRENT_ITEM_ID[1]).getPackage() + ";" + mSearchedAppList.get(CURRENT_ITEM_ID[1]).getGenre();
								Utils.writeFavoriteTxtList(Utils.USED_APPS_TXT_FILENAME, content, mContext);
							}
						}).show();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		}
	}
	
	public void actionBuild() {
		// Builds need the player package. Util.checkOSVersion returning -1 means the Android
		// version is not supported. Otherwise CheckPlayerVersion starts the update and install
		// chain.
		if (mSearchedBuildList.size() > CURRENT_ITEM_ID[1]) {
			if (Utils.isPackageInstalled(Util.MEDIA_PLAYER_PACKAGE, mContext)) {
				if (Util.checkOSVersion() == -1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(true);
					builder.setMessage(Html.fromHtml("\u201cSorry, we do not support this version of Android"));
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});            
					builder.show();
				} else {
					new CheckPlayerVersion().execute();
				}
			} else {
				// Without the player, the dialog offers its installer. downloadMediaPlayer's Next
				// button continues with CheckVersion once the player is installed.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(true);
				builder.setMessage(Html.fromHtml("This section requires our kodi.<br><b>Press DONE once the kodi has installed</b>"));
				builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new downloadMediaPlayer().execute(Util.MEDIA_PLAYER_LOCATION_URL);
					}
				});
				builder.show();
			}

			// The build is recorded in the used-builds list whatever the dialogs lead to. The
			// second field flattens row and column as row length × row + column: 5 tiles per row,
			// row 2, column 3 gives 13. The format is "logo;index;title;buildURL;size".
			String content = mSearchedBuildList.get(CURRENT_ITEM_ID[1]).getLogoURL() + ";" + (mImageViewList.get(CURRENT_ITEM_ID[0]).size() * CURRENT_ITEM_ID[0] + CURRENT_ITEM_ID[1]) + ";" + mSearchedBuildList.get(CURRENT_ITEM_ID[1]).getTitle() + ";" + mSearchedBuildList.get(CURRENT_ITEM_ID[1]).getBuildURL() + ";" + mSearchedBuildList.get(CURRENT_ITEM_ID[1]).getSize();
			Utils.writeFavoriteTxtList(Utils.USED_KODIBUID_TXT_FILENAME, content, mContext);
		}
	}
	
	public void actionLiveTV() {
		// Plays the stream in PlayerActivity, then records it in the IPTV history. ';' becomes ','
		// in the group, name and description because the record uses ';' as its separator. The
		// replacement edits the shared search item itself.
		if (mSearchedLiveTVList.size() > CURRENT_ITEM_ID[1]) {
			if(mSearchedLiveTVList.get(CURRENT_ITEM_ID[1]).getStreamURL() != null) {
				Intent intent = new Intent(mContext, PlayerActivity.class);
				String streamURL = mSearchedLiveTVList.get(CURRENT_ITEM_ID[1]).getStreamURL();
				intent.putExtra("StreamURL", streamURL);
				mContext.startActivity(intent);

				M3UItem item = mSearchedLiveTVList.get(CURRENT_ITEM_ID[1]);
				if(item.getGroupTitle() != null)
					item.setGroupTitle(item.getGroupTitle().replace(";", ","));
				if(item.getChannelName() != null)
					item.setChannelName(item.getChannelName().replace(";", ","));
				if(item.getDescription() != null)
					item.setDescription(item.getDescription().replace(";", ","));

				String content = item.getLogoURL() + ";" + item.getGroupTitle() + ";" + streamURL + ";" + item.getChannelName() + ";" + item.getDescription();
				Utils.writeFavoriteTxtList(Utils.USED_IPTV_TXT_FILENAME, content, mContext);
			}
		}
	}

	public void actionSports() {
		// Same flow as actionLiveTV for sports hits: play the stream, clean the ';' characters and
		// record "logo;group;stream;name;description".
		if (mSearchedSportList.size() > CURRENT_ITEM_ID[1]) {
			if(mSearchedSportList.get(CURRENT_ITEM_ID[1]).getStreamURL() != null) {
				Intent intent = new Intent(mContext, PlayerActivity.class);
				String streamURL = mSearchedSportList.get(CURRENT_ITEM_ID[1]).getStreamURL();
				intent.putExtra("StreamURL", streamURL);
				mContext.startActivity(intent);

				M3UItem item = mSearchedSportList.get(CURRENT_ITEM_ID[1]);
				if(item.getGroupTitle() != null)
					item.setGroupTitle(item.getGroupTitle().replace(";", ","));
				if(item.getChannelName() != null)
					item.setChannelName(item.getChannelName().replace(";", ","));
				if(item.getDescription() != null)
					item.setDescription(item.getDescription().replace(";", ","));

				String content = item.getLogoURL() + ";" + item.getGroupTitle() + ";" + streamURL + ";" + item.getChannelName() + ";" + item.getDescription();
				Utils.writeFavoriteTxtList(Utils.USED_IPTV_TXT_FILENAME, content, mContext);
			}
		}
	}

	public void actionMovie() {
		if(mSearchedMovieList.size() > CURRENT_ITEM_ID[1]) {
			if(mSearchedMovieList.get(CURRENT_ITEM_ID[1]).getStreamURL() != null) {
				Intent intent = new Intent(mContext, PlayerActivity.class);
				String streamURL = mSearchedMovieList.get(CURRENT_ITEM_ID[1]).getStreamURL();
				// The stored movie value is only the last path part. The full address is the
				// server base, "movie/", then the account username and password as path segments.
				// Movies are played without a history record.
				streamURL = com.valsavel.streamgenie.utils.iptv.Util.IPTV_SERVER_URL + "movie/" + com.valsavel.streamgenie.utils.iptv.Util.IPTV_USERNAME + "/" + com.valsavel.streamgenie.utils.iptv.Util.IPTV_PASSWORD + "/" + streamURL;
				intent.putExtra("StreamURL", streamURL);
				mContext.startActivity(intent);
			}
		}
	}

	public void actionTVShow() {
		if(mSearchedTVShowList.size() > CURRENT_ITEM_ID[1]) {
			// Opens the detail fragment over this screen. IsDetailFragment makes dispatchKeyEvent
			// forward every key to it, and the container stays invisible until code outside this
			// method restores it.
			IsDetailFragment = true;
			mLayoutContainer.setVisibility(View.INVISIBLE);
			
			final FragmentManager fragMan = getFragmentManager();
			FragmentTransaction fragTransaction = fragMan.beginTransaction();
			detailFrag = new IPTV_DetailFragment();
			detailFrag.ACTION = IPTVFragment.IPTV_ACTION_TVSHOW;
			detailFrag.mListMap = mContext.mIPTVFragment.mTVShowsMap;
			// mCategoryM3UItems is assigned twice. The later value, the selected series group's
			// episodes from mTVShowsMap, is what the detail fragment receives.
			detailFrag.mCategoryM3UItems = mTVShowGroupItemList;
			String temp_group_title = mSearchedTVShowList.get(CURRENT_ITEM_ID[1]).getGroupTitle();
			M3UItem[] items_array = mContext.mIPTVFragment.mTVShowsMap.get(temp_group_title);
			detailFrag.mCategoryM3UItems = Arrays.asList(items_array);
			detailFrag.title = temp_group_title;
			detailFrag.CATEGORY_REGION = 2;
			
			// favorite_item is a fresh copy, so the detail fragment can save it without touching
			// the search hit.
			M3UItem item = new M3UItem();
			item.setLogoURL(mSearchedTVShowList.get(CURRENT_ITEM_ID[1]).getLogoURL());
			item.setDescription(mSearchedTVShowList.get(CURRENT_ITEM_ID[1]).getDescription());
			item.setGroupTitle(mSearchedTVShowList.get(CURRENT_ITEM_ID[1]).getGroupTitle());
			item.setChannelName(mSearchedTVShowList.get(CURRENT_ITEM_ID[1]).getChannelName());
			detailFrag.favorite_item = item;
			
			// Added on top rather than replacing, and put on the "detail" back stack, so Back pops
			// it off this screen.
			fragTransaction.add(R.id.frame_layout, detailFrag);
			fragTransaction.addToBackStack("detail");
			fragTransaction.commit();			
		}
	}
	
	/**
	 * Favourites exist only for the Movies and TV Shows rows; other rows do nothing. Each prompt
	 * saves on "Ok", and the last field of the record is 1 for a movie and 2 for a TV show.
	 */
	public void onFavorite() {
		if(mActionList.get(CURRENT_ITEM_ID[0]).equals(ACTION_MOVIES)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(false);
			builder.setMessage("Would you like to add '" + mSearchedMovieList.get(CURRENT_ITEM_ID[1]).getChannelName() + "' to favourite list?");
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface ,int i ) {				       
				}
			});
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {					
					// The ';' cleanup edits the hit itself, so later displays and records of this
					// movie use the cleaned text.
					M3UItem item = mSearchedMovieList.get(CURRENT_ITEM_ID[1]);
					if(item.getGroupTitle() != null)
						item.setGroupTitle(item.getGroupTitle().replace(";", ","));
					if(item.getChannelName() != null)
						item.setChannelName(item.getChannelName().replace(";", ","));
					if(item.getDescription() != null)
						item.setDescription(item.getDescription().replace(";", ","));
					// Movie record: "logo;name;fullStreamURL;name;description;1", with the full
					// address built as in actionMovie.
					String content = item.getLogoURL() + ";" + item.getChannelName() + ";" + com.valsavel.streamgenie.utils.iptv.Util.IPTV_SERVER_URL + "movie/" + com.valsavel.streamgenie.utils.iptv.Util.IPTV_USERNAME + "/" + com.valsavel.streamgenie.utils.iptv.Util.IPTV_PASSWORD + "/" +  item.getStreamURL() + ";" + item.getChannelName() + ";" + item.getDescription() + ";" + "1";
					Utils.writeFavoriteTxtList(Utils.FAVORITE_TXT_FILENAME, content, mContext);
					Utils.Toast(mContext, "success");
				}
			});
			builder.show();
		} else if(mActionList.get(CURRENT_ITEM_ID[0]).equals(ACTION_TVSHOWS)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(false);
			builder.setMessage("Would you like to add '" + mSearchedTVShowList.get(CURRENT_ITEM_ID[1]).getChannelName().split(" - ")[0] + "' to favourite list?");
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface ,int i ) {				       
				}
			});
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {				
					M3UItem item = mSearchedTVShowList.get(CURRENT_ITEM_ID[1]);
					if(item.getChannelName() != null)
						item.setChannelName(item.getChannelName().replace(";", ","));
					if(item.getGroupTitle() != null)
						item.setGroupTitle(item.getGroupTitle().replace(";", ",").split(" - ")[0]);
					if(item.getDescription() != null)
						item.setDescription(item.getDescription().replace(";", ","));
					String content = item.getLogoURL() + ";" + item.getGroupTitle() + ";" + item.getChannelName() + ";" + null + ";" + item.getDescription() + ";" + "2";
					Utils.writeFavoriteTxtList(Utils.FAVORITE_TXT_FILENAME, content, mContext);
					Utils.Toast(mContext, "success");
				}
			});
			builder.show();
		}
	}
    
    /**
     * Starts the system uninstall screen for the player, then a dialog that cannot be cancelled.
     * Next re-runs this whole method while the player is still installed, which asks for the
     * uninstall again. Once it is gone, a fresh installer is downloaded.
     */
    public void updateMediaPlayer() {
        Uri packageURI = Uri.parse("package:" + Util.MEDIA_PLAYER_PACKAGE);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setMessage("Please click Next to continue to update");
        builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Utils.isPackageInstalled(Util.MEDIA_PLAYER_PACKAGE, mContext))
                    updateMediaPlayer();
                else
                    new downloadMediaPlayer().execute(Util.MEDIA_PLAYER_LOCATION_URL);
            }
        });
        builder.show();
    }
    
    /**
     * Acts only if the archive exists. It makes the player directory with mkdir, which creates
     * only the last level, and calls Utils.exitMediaPlayer before ExtractFiles writes into that
     * directory.
     */
    private void update() {
        if(updateFile.exists()) {        
            if(!XBMCPath.exists())
                XBMCPath.mkdir();
            Utils.exitMediaPlayer(mContext);
            new ExtractFiles().execute();
        }
    }

    /**
     * Called only after PrepareSplashAndRssFeed, so the archive is kept if extraction fails.
     */
    private void deleteUpdate() {
        updateFile.delete();
    }

    /**
     * Stores the selected build's title. CheckVersion later compares it to decide whether the
     * selected build is the one installed.
     */
    private void storeLocalID() {
        pre.edit().putString("Title", mSearchedBuildList.get(CURRENT_ITEM_ID[1]).getTitle()).apply();
    }
    
    /**
     * Last step of a build install: downloads a splash image and writes a feed settings file into
     * the player data folders, then removes the archive, records the title, clears caches and
     * offers to launch the player.
     */
    private class PrepareSplashAndRssFeed extends AsyncTask<String, String, String> {

        public void downloadSplashFromUrl() {
            try {
                URL url = new URL("http://www.media-host.example/" + Constants.BASE_FOLDER +"/V5/kodi/splash.png");
                File mediaFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/media/");
                // Util.checkOSVersion returning 2 selects the alternative data folder; any other
                // value keeps the default path.
                if(Util.checkOSVersion() == 2)
                    mediaFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/media/");
                URLConnection conn = url.openConnection();
                InputStream in = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // If the image cannot be decoded, this returns before any existing splash file is
                // touched.
                if (bitmap == null)
                    return;
                if (!mediaFolder.exists()) {
                    mediaFolder.mkdir();
                }
                File splash = new File(mediaFolder, "Splash.png");
                if(splash.exists())
                    splash.delete();
                FileOutputStream out = new FileOutputStream(splash);
                try {
                    // PNG output is lossless, and Android ignores the quality value for this
                    // format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void generateRssFeed() {
            try {
                File userdataFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/userdata/");
                if(Util.checkOSVersion() == 2)
                    userdataFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/userdata/");
                // mkdirs creates the whole folder chain, unlike the single-level mkdir used for
                // the media folder.
                if (!userdataFolder.exists()) {
                    userdataFolder.mkdirs();
                }
                File RssFeedFile = new File(userdataFolder, "RssFeeds.xml");
                if(RssFeedFile.exists())
                    RssFeedFile.delete();
                FileWriter writer = new FileWriter(RssFeedFile);
                // The file holds one set with id 1 and one feed whose address is built from
                // Constants.BASE_FOLDER, with an update interval of 30.
                String sBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" + "<rssfeeds>\n" + " <!-- RSS feeds. To have multiple feeds, just add a feed to the set. You can also have multiple sets.  !-->\n" + " <!-- To use different sets in your skin, each must be called from skin with a unique id. !-->\n" + " <set id=\"1\">\n" + " <feed updateinterval=\"30\">http://www.media-host.example/" + Constants.BASE_FOLDER + "/V5/kodi/feed.xml" + "</feed>\n" + " </set>\n" + "</rssfeeds>";
                writer.append(sBody);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        protected String doInBackground(String... params) {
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

        @Override
        protected void onPostExecute(String result) {
            // The order is: close the dialog, delete the archive, store the installed title, clear
            // caches in the background, then ask about launching.
            pg.dismiss();
            deleteUpdate();
            storeLocalID();
            new DeleteAdditionalFiles().execute();  
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mSearchedBuildList.get(CURRENT_ITEM_ID[1]).getTitle() + " Build successfully installed. Would you like to launch it now?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The player is launched through mContext with request code 1.
                    mContext.startActivityForResult(mContext.getPackageManager().getLaunchIntentForPackage(Util.MEDIA_PLAYER_PACKAGE), 1);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }
    
    /**
     * Deletes the player's addon package cache and thumbnail folders for layout 1 or 2 from
     * Util.checkOSVersion. Each deletion has its own try, so a failure in the first still lets the
     * second run, and errors are ignored.
     */
    private class DeleteAdditionalFiles extends AsyncTask<Void, Void, Void> {

        /**
         * Depth first: children go before their directory, because File.delete removes only empty
         * directories.
         */
        void DeleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    DeleteRecursive(child);
            fileOrDirectory.delete();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(Util.checkOSVersion() == 1)
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/addons/packages"));
                else if (Util.checkOSVersion() == 2)
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/addons/packages"));
            } catch (Exception e) {
            }
            try {
                if(Util.checkOSVersion() == 1)
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/userdata/thumbnails"));
                else if (Util.checkOSVersion() == 2)
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/userdata/thumbnails"));
            } catch (Exception e) {
            }
            return null;
        }
    }
    
    /**
     * Unpacks updateFile into the player working directory. Any exception leaves success false,
     * and onPostExecute then shows the failure dialog.
     */
    private class ExtractFiles extends AsyncTask<String, String, String> {
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Extracting...0%");
            pg.setCancelable(false);
            pg.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            try {
                // The archive is opened twice: the stream walks the entries, and ZipFile is used
                // only for the total entry count in the percentage.
                ZipInputStream zin = new ZipInputStream(new FileInputStream(updateFile));
                String workingDir = XBMCPath.getAbsolutePath() + "/files/.kodi/";        
                if(Util.checkOSVersion() == 2)
                    workingDir = XBMCPath.getAbsolutePath() + "/files/.mygica/";
                ZipFile zip = new ZipFile(updateFile);
                ZipEntry entry = null;
                byte[] buffer = new byte[4096];
                int extracted = 0;
                while ((entry = zin.getNextEntry()) != null) {
                    // Entry names resolve against workingDir. A name such as "../x" canonicalizes
                    // to a path outside it, which throws and ends extraction with success false.
                    File file = new File(workingDir, entry.getName());
                    // reject entries that would end up outside the working directory
                    if (!file.getCanonicalPath().startsWith(new File(workingDir).getCanonicalPath() + File.separator))
                        throw new FileNotFoundException("Invalid zip entry: " + entry.getName());
                    File dir = entry.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                    // Directories count toward extracted but do not update the message. Files
                    // update it with extracted × 100 / total entries, so 50 of 200 shows 25.
                    if (entry.isDirectory()) extracted++;
                    else {
                        FileOutputStream fos = new FileOutputStream(workingDir + entry.getName());
                        int bytesRead;
                        while ((bytesRead = zin.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }
                        fos.close();
                        extracted++;
                        onProgressUpdate((extracted * 100) / zip.size());
                    }                   
                }
                zin.close();
                zip.close();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns "ok"; success carries the real outcome.
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            pg.dismiss();
            // On success the splash and feed step follows. On failure the dialog's only button,
            // "Yes", just closes it.
            if (success)
                new PrepareSplashAndRssFeed().execute();
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Failed to extract");
                builder.setMessage("Please ensure Media Player is closed down and not running in the background before trying again. \nIf the problem persists restart your device and try again.");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
        
        /**
         * Overload called directly from doInBackground rather than through publishProgress, so it
         * posts the message change to the UI thread itself.
         */
        protected void onProgressUpdate(final int i) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pg.setMessage("Extracting... " + i + "%");
                }
            });
        }
    }
    
    /**
     * Wipes the player's addons and userdata folders for the detected layout before extraction,
     * then calls update. pg is shown here and stays up for ExtractFiles to reuse.
     */
    private class DeleteOldfiles extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            pg.setMessage("Please wait...");
            pg.setCancelable(false);
            pg.show();
            super.onPreExecute();
        }

        void DeleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    DeleteRecursive(child);
            fileOrDirectory.delete();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if(Util.checkOSVersion() == 1)
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/addons/"));
                else if (Util.checkOSVersion() == 2)                    
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/addons/"));
            } catch (Exception e) {
            }
            try {
                if(Util.checkOSVersion() == 1)
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.kodi/userdata/"));
                else if (Util.checkOSVersion() == 2)
                    DeleteRecursive(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE + "/files/.mygica/userdata/"));
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            update();
        }
    }
    
    /**
     * Streams the selected build's URL into updateFile. On success DeleteOldfiles follows while pg
     * stays up. On failure pg is closed and a toast is shown.
     */
    private class DownloadUpdate extends AsyncTask<String, String, String> {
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
            String link = mSearchedBuildList.get(CURRENT_ITEM_ID[1]).getBuildURL();
            String message = "";
            if (!link.contains("http://") && !link.contains("https://")) {
                link = "http://" + link;
            }
            try {
                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    message = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                } else {
                    int fileLength = connection.getContentLength();
                    // When the server gives no length, the size from the catalog file is used. A
                    // size of -1 from an unparsable entry takes the no-percentage path.
                    if (fileLength == -1)
                        fileLength = mSearchedBuildList.get(CURRENT_ITEM_ID[1]).getSize();
                    input = connection.getInputStream();
                    output = new FileOutputStream(updateFile);
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (fileLength > 0) {
                            // The percentage uses long arithmetic: 2,048,000 of 8,192,000 bytes
                            // gives 25.
                            onProgressUpdate((int) (total * 100 / fileLength));
                        } else {
                            onProgressUpdate(0);
                            Log.d("download status", "Downloading without knowing file size");
                        }
                        output.write(data, 0, count);
                    }                    
                    success = true;
                    message = "ok";
                }
            } catch (Exception e) {
                message = e.getMessage();
            } finally {
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception e) {
                    message = e.getMessage();
                }
            }
            // The message is never shown; onPostExecute decides by success alone.
            return message;
        }

        /**
         * Overload called straight from the background loop, so it hops to the UI thread. A value
         * of 0 shows the message without a percentage.
         */
        protected void onProgressUpdate(final int i) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (i == 0)
                        pg.setMessage("Downloading Build... ");
                    else
                        pg.setMessage("Downloading Build... " + i + "%");
                }
            });
        }

        @Override
        protected void onPostExecute(String message) {
            if (success)
                new DeleteOldfiles().execute();
            else {
                pg.dismiss();
                Utils.Toast(mContext, "Download failed");
            }
        }
    }
    
    /**
     * Compares the selected build's title with the stored one and offers install or launch. Its
     * background step only makes sure pre is loaded, so success is always true.
     */
    private class CheckVersion extends AsyncTask<String, String, String> {
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            localVersion = "";
            localID = -1;
        }

        @Override
        protected String doInBackground(String... arg) {
            if (pre == null)
                pre = mContext.getSharedPreferences(buildPref, Context.MODE_PRIVATE);            
            success = true;
            return "ok";
        }

        @Override
        protected void onPostExecute(String message) {
            // pg may still be showing from CheckPlayerVersion, which leaves it open when no update
            // is needed.
            if (pg != null && pg.isShowing())
                pg.dismiss();
            if (success) {
                // With the same title, the dialog offers relaunch or a fresh reinstall. Otherwise
                // it offers install or launching the current build. In both, Install goes through
                // the disclaimer before DownloadUpdate, and the button sides swap between the two
                // dialogs.
                if (mSearchedBuildList.get(CURRENT_ITEM_ID[1]).getTitle().equals(pre.getString("Title", ""))) {        
                    new AlertDialog.Builder(mContext).setMessage("Do you wish to launch current \u2018build\u2019 or install it again from a fresh start?").setNegativeButton("Install", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage("General disclaimer: By downloading or using you are agreeing that the author takes no responsibility for the content or reliability of any of the addons included. The author does not host, distribute or have any control over any of the content that may be provided by any addon. It is the users responsibility to ensure the legality of use within their country.");
                            builder.setPositiveButton("I AGREE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    new DownloadUpdate().execute();
                                }
                            }).show();
                        }
                    }).setPositiveButton("Launch", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Launch first clears addon and thumbnail caches in the background,
                            // then starts the player with NEW_TASK, CLEAR_TOP and the HOME
                            // category.
                            new DeleteAdditionalFiles().execute();
                            Intent i = mContext.getPackageManager().getLaunchIntentForPackage(Util.MEDIA_PLAYER_PACKAGE);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivityForResult(i, 0);
                        }
                    }).show();
                } else {
                    new AlertDialog.Builder(mContext).setMessage(mSearchedBuildList.get(CURRENT_ITEM_ID[1]).getTitle() + " is not currently installed. Do you wish to install it or launch your current \u2018build\u2019?").setPositiveButton("Install", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage("General disclaimer: By downloading or using you are agreeing that the author takes no responsibility for the content or reliability of any of the addons included. The author does not host, distribute or have any control over any of the content that may be provided by any addon. It is the users responsibility to ensure the legality of use within their country.");
                            builder.setPositiveButton("I AGREE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    new DownloadUpdate().execute();
                                }
                            }).show();
                        }
                    }).setNegativeButton("Launch", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteAdditionalFiles().execute();            	    		
                            Intent i = mContext.getPackageManager().getLaunchIntentForPackage(Util.MEDIA_PLAYER_PACKAGE);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivityForResult(i, 0);
                        }
                    }).show();
                }
            }
        }
    }
    
    /**
     * Reads the newest player version code. If it is higher than the installed one, pg closes and
     * a dialog that cannot be cancelled offers the update. Otherwise CheckVersion continues and
     * closes pg.
     */
    private class CheckPlayerVersion extends AsyncTask<String, String, String> {
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Checking for updates...");
            pg.setCancelable(false);
            pg.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            String vc = Util.GetValueFromURL(Util.MEDIA_PLAYER_VERSION_URL);
            success = true;
            // An empty response becomes "0", and an unparsable one stays 0 after the failed parse.
            // Either way a failed lookup compares as version 0.
            if (vc.isEmpty())
                vc = "0";
            return vc;
        }

        @Override
        protected void onPostExecute(String vc) {
            if (success) {
                int versionCode = 0;
                try {
                    versionCode = Integer.parseInt(vc);
                } catch (Exception e) {
                }
                if (versionCode > Util.getMediaPlayerVersionCode(mContext)) {
                    pg.dismiss();                	
                    new AlertDialog.Builder(mContext).setCancelable(false).setMessage("There is a new update for your media player").setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {                    	
                            updateMediaPlayer();				
                        }
                    }).show();
                } else
                    new CheckVersion().execute();
            }			
        }
    }
    
    /**
     * params[0] is a URL whose body is itself the installer URL, read through
     * Util.GetValueFromURL. The installer is saved to downloadedFile and then opened in the system
     * package installer.
     */
    private class downloadMediaPlayer extends AsyncTask<String, String, String> {
        boolean success = false;
        @Override
        protected String doInBackground(String... params) {
            String filesURL = Util.GetValueFromURL(params[0]);
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(filesURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }
                // download the file
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(downloadedFile);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (fileLength > 0) {
                        // With an unknown length, no progress is posted and the message stays
                        // "Downloading...".
                        onProgressUpdate((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
                success = true;
            } catch (Exception e) {
                return e.getMessage();
            } finally {
                try {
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
            return "ok";
        }

        protected void onProgressUpdate(final int i) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (i == 0)
                        pg.setMessage("Downloading... ");
                    else
                        pg.setMessage("Downloading... " + i + "%");
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pg.setMessage("Downloading...");
            pg.setCancelable(false);
            pg.show();
            // mkdirs creates the Downloads chain and also a directory at the file's own path. The
            // exists and delete pair then removes that empty directory, or an older installer, so
            // FileOutputStream can create the file.
            downloadedFile.mkdirs();
            if (downloadedFile.exists())
                downloadedFile.delete();
        }

        @Override
        protected void onPostExecute(String result) {
            pg.dismiss();
            // On success the installer opens. Next continues with CheckVersion if the player is
            // now installed, and otherwise opens the installer again.
            if (success) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(downloadedFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Please press Next to continue");
                builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {                    
                        if (Utils.isPackageInstalled(Util.MEDIA_PLAYER_PACKAGE, mContext)){                    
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
                // Retry starts over from the location URL, so the installer address is looked up
                // again.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Failed to download. Press try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new downloadMediaPlayer().execute(Util.MEDIA_PLAYER_LOCATION_URL);
                    }
                }).show();
            }
        }
    }
    
    /**
     * The constructor runs on the caller's thread and shows pg before execute. Download progress
     * then updates pg through the overload below.
     */
    public class DownloadApp extends AsyncTask<String, String, String> {
        boolean success;
        private DownloadApp() {
             pg.setMessage("Downloading... ");
             pg.setCancelable(false);
             pg.show();
             success = false;
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                // download the file
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(downloadedAppFile);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (fileLength > 0) {
                        onProgressUpdate((int) (total * 100 / fileLength));
                    } else {
                        onProgressUpdate(0);
                        Log.d("Media Player: ", "Downloading without knowing file size");
                    }
                    output.write(data, 0, count);
                }
                success = true;
            } catch (Exception e) {
                return e.getMessage();
            } finally {
                try {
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
            return "ok";
        }

        protected void onProgressUpdate(final int i) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (i == 0)
                        pg.setMessage("Downloading... ");
                    else
                        pg.setMessage("Downloading... " + i + "%");
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same preparation as the player download: mkdirs, then remove whatever sits at the
            // target path.
            downloadedAppFile.mkdirs();
            if (downloadedAppFile.exists())
                downloadedAppFile.delete();
        }

        @Override
        protected void onPostExecute(String result) {
            pg.dismiss();
            // On success the system installer opens the APK. Whether the install finishes is not
            // checked here.
            if (success) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(downloadedAppFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Utils.Toast(mContext, "Download failed");
            }
        }
    }
	
	/**
	 * Reads sports group lines ("logo;group") into the shared list, then loads the main playlist
	 * as sports. The spinner shows only when isShowSpinner is true, and it starts false.
	 */
	public class GetSportsGroup extends AsyncTask<String, String, String> {
		boolean isNotFindLocalFile = false;
		boolean success = false;
		
		boolean isShowSpinner = false;
		WaitDialog mSpinner = new WaitDialog(mContext);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isShowSpinner) {
				mSpinner.show();
			}
		}

		@Override
		protected String doInBackground(String... arg) {			
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "lists/sports/list.txt").openStream()))) {
				String line;
	   			while ((line = in.readLine()) != null) {
	   				if(!line.isEmpty()) {
	   					mContext.mIPTVFragment.mSportsGroupList.add(line);
	   				}
	            }
	            success = true;
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	            Log.d("GetStringList", "Url malformed");
	        } catch (IOException e) {
	        	e.printStackTrace();
	            Log.d("GetStringList", "IO Exception");
	            isNotFindLocalFile = true;
	        }
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {		
			if(isShowSpinner) {
				mSpinner.dismiss();
			}
			if(success) {
				prepareData(com.valsavel.streamgenie.utils.iptv.Util.PLAYLIST_URL, IPTVFragment.IPTV_ACTION_SPORTS);
			}
		}
	}
	
	/**
	 * After loading the live group lines, appends the adult group lines, so prepareData builds
	 * adult groups into mLiveTVMap too. onSearch filters those groups back out.
	 */
	public class GetLiveTVGroup extends AsyncTask<String, String, String> {
		boolean isNotFindLocalFile = false;
		boolean success = false;
		
		boolean isShowSpinner = false;
		WaitDialog mSpinner = new WaitDialog(mContext);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isShowSpinner) {
				mSpinner.show();
			}
		}

		@Override
		protected String doInBackground(String... arg) {			
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "lists/live/list.txt").openStream()))) {
				String line;
	   			while ((line = in.readLine()) != null) {
	   				if(!line.isEmpty()) {
	   					mContext.mIPTVFragment.mLiveTVGroupList.add(line);
	   				}
	            }
	            success = true;
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	            Log.d("GetStringList", "Url malformed");
	        } catch (IOException e) {
	        	e.printStackTrace();
	            Log.d("GetStringList", "IO Exception");
	            isNotFindLocalFile = true;
	        }
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {		
			if(isShowSpinner) {
				mSpinner.dismiss();
			}
			if(success) {
				for(String group : mContext.mIPTVFragment.mAdultGroupList) {
					mContext.mIPTVFragment.mLiveTVGroupList.add(group);
				}
				prepareData(com.valsavel.streamgenie.utils.iptv.Util.PLAYLIST_URL, IPTVFragment.IPTV_ACTION_LIVETV);
			}
		}
	}
	
	/**
	 * First step of the Live TV chain. Only a successful read starts GetLiveTVGroup, so failure
	 * here leaves Live TV without data.
	 */
	public class GetAdultGroup extends AsyncTask<String, String, String> {
		boolean isNotFindLocalFile = false;
		boolean success = false;
		
		boolean isShowSpinner = false;
		WaitDialog mSpinner = new WaitDialog(mContext);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isShowSpinner) {
				mSpinner.show();
			}
		}

		@Override
		protected String doInBackground(String... arg) {			
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "lists/Adult/live.txt").openStream()))) {
				String line;
	   			while ((line = in.readLine()) != null) {
	   				if(!line.isEmpty()) {
	   					mContext.mIPTVFragment.mAdultGroupList.add(line);
	   				}
	            }
	            success = true;
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	            Log.d("GetStringList", "Url malformed");
	        } catch (IOException e) {
	        	e.printStackTrace();
	            Log.d("GetStringList", "IO Exception");
	            isNotFindLocalFile = true;
	        }
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {		
			if(isShowSpinner) {
				mSpinner.dismiss();
			}
			if(success) {
				new GetLiveTVGroup().execute();
			}
		}
	}
	
	/**
	 * Reads one integer IPTV code per line. A blank or unparsable line becomes 0, so each line
	 * still holds one position in mActionList.
	 */
	public class GetIPTVAction extends AsyncTask<String, String, String> {
		BaseAdapter adapter;
		boolean isNotFindLocalFile = false;
		boolean success = false;
		
		boolean isShowSpinner = false;
		WaitDialog mSpinner = new WaitDialog(mContext);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isShowSpinner) {
				mSpinner.show();
			}
		}

		@Override
		protected String doInBackground(String... arg) {			
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + "iptv/action.txt").openStream()))) {
				String line;
	   			while ((line = in.readLine()) != null) {
	   				if(line.isEmpty()) {
	   					mContext.mIPTVFragment.mActionList.add(0);
	   				} else {
	   					try {
	   						mContext.mIPTVFragment.mActionList.add(Integer.parseInt(line));
	   					} catch(Exception ex) {
	   						mContext.mIPTVFragment.mActionList.add(0);
	   					}
	   				}
	            }
	            success = true;
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	            Log.d("GetStringList", "Url malformed");
	        } catch (IOException e) {
	        	e.printStackTrace();
	            Log.d("GetStringList", "IO Exception");
	            isNotFindLocalFile = true;
	        }
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {		
			if(isShowSpinner) {
				mSpinner.dismiss();
			}
			if(success) {
				// One null slot per code, plus one adult slot. prepareData fills a slot when its
				// category loads and closes pg once no slot is null.
				mContext.mIPTVFragment.mM3UDataList.clear();
				for(int i = 0; i < mContext.mIPTVFragment.mActionList.size(); i++) {
					mContext.mIPTVFragment.mM3UDataList.add(null);
				}
                mContext.mIPTVFragment.mM3UAdultDataList.clear();
                mContext.mIPTVFragment.mM3UAdultDataList.add(null);

				// Each known code appends its title and starts its loader, so titles follow file
				// order. Movies, TV shows and 24/7 call prepareData directly, while Live TV and
				// Sports go through their group chains first.
				for(int action : mContext.mIPTVFragment.mActionList) {
					switch(action) {
					case IPTVFragment.IPTV_ACTION_MOVIE : 
						mContext.mIPTVFragment.mIPTVTitleList.add("Movies");
						prepareData(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "lists/movies/list.txt", action);
						break;
					case IPTVFragment.IPTV_ACTION_TVSHOW : 
						mContext.mIPTVFragment.mIPTVTitleList.add("TV Shows");
						prepareData(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "lists/series/list.txt", action);
						break;
					case IPTVFragment.IPTV_ACTION_LIVETV : 
						mContext.mIPTVFragment.mIPTVTitleList.add("Live TV");
						new GetAdultGroup().execute();
						break;
					case IPTVFragment.IPTV_ACTION_SPORTS : 
						mContext.mIPTVFragment.mIPTVTitleList.add("Sports");
						new GetSportsGroup().execute();
						break;
					case IPTVFragment.IPTV_ACTION_247 : 
						mContext.mIPTVFragment.mIPTVTitleList.add("24/7 channels");
						prepareData(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "lists/247/list.txt", action);
						break;
					}
				}

			}
		}
	}
	
	/**
	 * Parses catalog lines "logo;title;buildURL;size;family" into KodiItem objects and appends the
	 * row to mList when done, even after a failure, so an empty or partial row can be added. Its
	 * own mContext field hides the fragment's.
	 */
	public class GetBuildsDataList extends AsyncTask<String, String, String> {
		boolean isNotFindLocalFile = false;
		boolean success = false;
		ArrayList<List<KodiItem>> mList;
		String url;
		String name;
		boolean isShowSpinner;
		Context mContext;
		List<KodiItem> data;
		WaitDialog mSpinner;
		
		public GetBuildsDataList(String name, ArrayList<List<KodiItem>> list, String url, boolean isShowSpinner, Context ctx) {
			mList = list;
			this.url = url;
			this.name = name;
			this.isShowSpinner = isShowSpinner;
			mContext = ctx;
			data = new ArrayList<KodiItem>();
			mSpinner = new WaitDialog(mContext);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {			
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {
				String line;
	   			while ((line = in.readLine()) != null) {
	   				if(!line.isEmpty()) {
	   					KodiItem item = new KodiItem();
	   					String[] temp = line.split(";");
	   					if(temp.length > 0) {
	   						item.setLogo(temp[0]);
	   					}
	   					if(temp.length > 1) {
	   						item.setTitle(temp[1]);
	   					}
	   					if(temp.length > 2) {
	   						item.setBuildURL(temp[2]);
	   					}
	   					if(temp.length > 3) {
	   						try {
	   							// A non-numeric size becomes -1, which DownloadUpdate treats as an
	   							// unknown length.
	   							item.setSize(Integer.parseInt(temp[3]));
	   						} catch (Exception e) {
	   							item.setSize(-1);
	   						}
	   					}
	   					if(temp.length > 4)
	   						item.setFamily(temp[4]);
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
			mList.add(data);
			if(isShowSpinner) {
				mSpinner.dismiss();
			}
			if(!success) {
				Utils.Toast(mContext, "Downloading for " + name + " failed");
			}
		}
	}
	
	/**
	 * Every line is parsed, so the last line's number is the row count. ROW_COUNT is set even when
	 * the read fails, left at 0 if nothing was read.
	 */
	public class GetBuildsRowCount extends AsyncTask<String, String, String> {
		BaseAdapter adapter;
		int row_count;
		boolean isNotFindLocalFile = false;
		boolean success = false;
		String url;
		String name;
		boolean isShowSpinner;
		Context mCtx;
		WaitDialog mSpinner;
		
		public GetBuildsRowCount(String name, String url, boolean isShowSpinner, Context ctx) {
			this.url = url;
			this.name = name;
			this.isShowSpinner = isShowSpinner;
			mCtx = ctx;
			mSpinner = new WaitDialog(mCtx);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {			
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {
				String line;
	   			while ((line = in.readLine()) != null) {
	   				row_count = Integer.parseInt(line);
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
			ROW_COUNT = row_count;
			if(isShowSpinner) {
				mSpinner.dismiss();
			}
			if(success) {	
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
								
				// Starts one task per row file, row1.txt to rowN.txt. Rows are appended as each
				// task finishes, so list position follows completion order rather than file
				// number.
				for(int i = 0; i < ROW_COUNT; i++) {
					new GetBuildsDataList("Data", mContext.mKodiFragment.mKodiDataList, "kodi/row" + (i + 1) + ".txt", false, mContext).execute();
				}
			} else {
				Utils.Toast(mCtx, "Downloading for " + name + " failed");
			}
		}
	}
	
	/**
	 * Parses catalog lines "logo;title;apkURL;package;genre" into App objects and appends the row
	 * to mList when done, whatever the outcome. The spinner is created only with a non-null
	 * context.
	 */
	public class GetAppsDataList extends AsyncTask<String, String, String> {
		boolean isNotFindLocalFile = false;
		boolean success = false;
		ArrayList<List<App>> mList;
		String url;
		String name;
		boolean isShowSpinner;
		Context mContext;
		List<App> data;
		WaitDialog mSpinner;
		
		public GetAppsDataList(String name, ArrayList<List<App>> list, String url, boolean isShowSpinner, Context ctx) {
			mList = list;
			this.url = url;
			this.name = name;
			this.isShowSpinner = isShowSpinner;
			mContext = ctx;
			data = new ArrayList<App>();
			if(mContext != null) {
				mSpinner = new WaitDialog(mContext);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {			
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {
				String line;
	   			while ((line = in.readLine()) != null) {
	   				if(!line.isEmpty()) {
	   					App item = new App();
	   					String[] temp = line.split(";");
	   					if(temp.length > 0) {
	   						item.setLogoURL(temp[0]);
	   					}
	   					if(temp.length > 1) {
	   						item.setTitle(temp[1]);
	   					}
	   					if(temp.length > 2) {
	   						item.setAPKUrl(temp[2]);
	   					}
	   					if(temp.length > 3) {
	   						item.setPackage(temp[3]);
	   					}
	   					if(temp.length > 4) {
	   						item.setGenre(temp[4]);
	   					}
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
			mList.add(data);
			if(isShowSpinner) {
				mSpinner.dismiss();
			}
			if(!success) {
				Utils.Toast(mContext, "Downloading for " + name + " failed");
			}
		}
	}
	
	/**
	 * Same flow as GetBuildsRowCount for the apps catalog: the last line gives the row count, then
	 * one GetAppsDataList per row file fills mAppsDataList in completion order.
	 */
	public class GetAppsRowCount extends AsyncTask<String, String, String> {
		BaseAdapter adapter;
		int row_count;
		boolean isNotFindLocalFile = false;
		boolean success = false;
		String url;
		String name;
		boolean isShowSpinner;
		Context mCtx;
		WaitDialog mSpinner;
		
		public GetAppsRowCount(String name, String url, boolean isShowSpinner, Context ctx) {
			this.url = url;
			this.name = name;
			this.isShowSpinner = isShowSpinner;
			mCtx = ctx;
			mSpinner = new WaitDialog(mCtx);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {			
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Constants.BASE_URL + url).openStream()))) {
				String line;
	   			while ((line = in.readLine()) != null) {
	   				row_count = Integer.parseInt(line);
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
			ROW_COUNT = row_count;
			if(isShowSpinner) {
				mSpinner.dismiss();
			}
			if(success) {	
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
								
				for(int i = 0; i < ROW_COUNT; i++) {
					new GetAppsDataList("Data", mContext.mAppsFragment.mAppsDataList, "apps/row" + (i + 1) + ".txt", false, mContext).execute();
				}
			} else {
				Utils.Toast(mCtx, "Downloading for " + name + " failed");
			}
		}
	}
}
