/*
 * Builds the home screen's rows of recent apps, media player builds, IPTV streams and favourites,
 * and acts on the tile under the cursor. Loading is a chain: prepareData groups the TV-show
 * playlist, its callback starts GetTitleList, that starts GetActionList, and that calls
 * readFavoriteTxtList once per action code to fill one slot of mHomeDataList. CURRENT_ITEM_ID
 * holds a row index into mRealActionList and a column into that row's list, and dispatchKeyEvent
 * and the click listeners move it or act on it. Installing a build is a chain of AsyncTasks:
 * CheckVersion, DownloadUpdate, DeleteOldfiles, update, ExtractFiles, PrepareSplashAndRssFeed.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsavel.streamgenie.PlayerActivity;
import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.utils.Constants;
import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.WaitDialog;
import com.valsavel.streamgenie.utils.iptv.Interlude;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UFile;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UItem;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UToolSet;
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
import java.io.FileReader;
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

public class HomeFragment extends BaseFragment {

	/**
	 * Name of the SharedPreferences file that holds the "Title" of the last installed build, which
	 * CheckVersion compares with the selected build.
	 */
	public static String 
			buildPref = "BuildPref";
	
	/**
	 * Action codes read one per line from the home action list; onRunAction, GetActionList and the
	 * favourites checks switch on these values, so they must match the numbers in that file.
	 */
	public final int 
			ACTION_RECENT_APPS = 1,
			ACTION_RECENT_KODI_BUIDS = 2,
			ACTION_RECENT_IPTV = 3,
			ACTION_RECENT_FAVOURITE = 4;
	
	/**
	 * Opened in onCreateView and reopened by CheckVersion if it is still null; storeLocalID writes
	 * the build title here.
	 */
	private SharedPreferences pre;
	/**
	 * Name of the APK that DownloadApp saves in the public Downloads folder and hands to the
	 * package installer.
	 */
	private String downloadFilename = "app.apk";

	/**
	 * Root of the media player's external data folder; ExtractFiles unpacks builds below its files
	 * subfolder, and update creates the folder when it is absent.
	 */
	private File XBMCPath;
	private File downloadedAppFile;
	/**
	 * Field initializers run before the constructor body, so downloadedFile in the constructor and
	 * updateFile below can both be built from this folder.
	 */
	private File DownloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	/**
	 * APK of the media player itself, written by downloadMediaPlayer; the constructor sets it from
	 * DownloadFileName.
	 */
	private File downloadedFile;
	private String DownloadFileName = Util.MEDIA_PLAYER_FILE_NAME;
	private int MediaPlayerSize = -1;

	private String UpdateFileName = "update.zip";
	/**
	 * Build archive written by DownloadUpdate, unpacked by ExtractFiles and removed by
	 * deleteUpdate after a successful install.
	 */
	private File updateFile = new File(DownloadFolder, UpdateFileName);

	/**
	 * Reset by CheckVersion before each check.
	 */
	private int localID = -1;
	private String localVersion = "";
	
	/**
	 * Set while a favourite show's episode list is open; dispatchKeyEvent forwards keys to it
	 * whenever IsDetailFragment is true.
	 */
	private IPTV_DetailFragment detailFrag;
	/**
	 * Group titles from the last prepareData run; for TV shows the array is sorted in place.
	 */
	private String[] mGroups = null;

	/**
	 * Action codes from the server, in row order; its size is the number of slots GetActionList
	 * reserves in mHomeDataList.
	 */
	public List<String> mActionList;
	public List<String> mAppsList;
	public List<String> mKodiBuildList;
	public List<String> mIPTVList;
	public List<String> mFavoriteList;
	/**
	 * Action codes of the rows that actually have items, in the order their lists finished
	 * loading; CURRENT_ITEM_ID[0] indexes it, so a row without items has no entry.
	 */
	public List<Integer> mRealActionList;
	/**
	 * Episodes of each TV show keyed by group title, filled by prepareData and shared with the
	 * detail fragment; actionFavourites looks favourites up here by their second field.
	 */
	private HashMap<String, M3UItem[]> mTVShowsMap;
	private List<M3UItem> mTVShowsList;

	/**
	 * Creates every list up front so the loading callbacks can add to them whenever they complete.
	 */
	public HomeFragment() {
		downloadedFile = new File(DownloadFolder, DownloadFileName);
		mHomeTitleList = new ArrayList<String>();
		mHomeDataList = new ArrayList<List<String>>();
		mActionList = new ArrayList<String>();
		mAppsList = new ArrayList<String>();
		mKodiBuildList = new ArrayList<String>();
		mIPTVList = new ArrayList<String>();
		mFavoriteList = new ArrayList<String>();

		mRealActionList = new ArrayList<Integer>();
		mTVShowsMap = new HashMap<String, M3UItem[]>();
		mTVShowsList = new ArrayList<M3UItem>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_base, container, false);

		mListView = (LinearLayout) view.findViewById(R.id.listview_main);
		mListView.setOnTouchListener(mTouchListener());
		mLayoutContainer = (RelativeLayout) view
				.findViewById(R.id.main_container);
		mActiveBtn = (LinearLayout) view.findViewById(R.id.active_layout);

		// Every tile shows default_logo while loading, for an empty URI or on failure; RGB_565
		// stores two bytes per pixel instead of four, and images are cached both in memory and on
		// disk.
		mOpt = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.showImageOnFail(R.drawable.default_logo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Disk cache file names are MD5 hashes of the image URL and the cache is capped at 1024 *
		// 1024 bytes (1 MB); LIFO order loads the most recently requested images first, and only
		// one decoded size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		mImgLoader.init(config);
		
		downloadedAppFile = new File(DownloadFolder, downloadFilename);
		// Needs mContext, so it is opened here rather than in the constructor.
		pre = mContext.getSharedPreferences(buildPref, Context.MODE_PRIVATE);
		// The path is derived from Util.MEDIA_PLAYER_PACKAGE under Android/data on external
		// storage.
		XBMCPath = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/" + Util.MEDIA_PLAYER_PACKAGE);
		
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		trace_column = new int[20];
		// A row index of -1 means no tile is selected yet; a centre press in that state moves the
		// cursor into the rows instead of running an action.
		CURRENT_ITEM_ID[0] = -1;
		CURRENT_ITEM_ID[1] = -1;
		IsDetailFragment = false;
		new GetTitleColore("title_colour", "home/font.txt", false, mContext)
				.execute();
		
		// Clearing first keeps a repeated call from appending a second copy of every row to the
		// lists this instance already holds.
		mActionList.clear();
		mRealActionList.clear();
		mKodiBuildList.clear();
		mAppsList.clear();
		mFavoriteList.clear();
		mIPTVList.clear();
		mHomeDataList.clear();
		
		// Starts the load chain; the home rows are fetched only from prepareData's callback, after
		// the TV-show list has been grouped, and only when it produced at least one group.
		prepareData(com.valsavel.streamgenie.utils.iptv.Util.IPTV_URL + "lists/series/list.txt", IPTVFragment.IPTV_ACTION_TVSHOW);
		
		mActiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first click activates the menu item; once it is active, a click runs the
				// action of the selected row, guarded so that a cursor past the last loaded row
				// does nothing.
				if (mContext.CURRENT_MENU_ID_ACTIVE) {
					if (CURRENT_ITEM_ID[0] > -1 && mRealActionList.size() > CURRENT_ITEM_ID[0]) {
						onRunAction(mRealActionList.get(CURRENT_ITEM_ID[0]));
					}
				} else {
					mContext.onActiveMenuItem();
				}
			}
		});

		mActiveBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// onDeleteFavoriteItem checks for itself that the cursor sits on the favourites
				// row.
				onDeleteFavoriteItem();
				return false;
			}
		});
	}
	
	/**
	 * Asks for confirmation, then removes the selected favourite from mFavoriteList, rewrites the
	 * favourites file and drops the tile from its row. Nothing happens unless the cursor row
	 * exists and its action is ACTION_RECENT_FAVOURITE.
	 */
	public void onDeleteFavoriteItem(){
		if (CURRENT_ITEM_ID[0] > -1
				&& mRealActionList.size() > CURRENT_ITEM_ID[0]
				&& mRealActionList.get(CURRENT_ITEM_ID[0]) == ACTION_RECENT_FAVOURITE) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			builder.setCancelable(false);
			// The second semicolon-separated field of a favourite is its display name.
			builder.setMessage("Would you like to remove '"
					+ mFavoriteList.get(CURRENT_ITEM_ID[1]).split(";")[1]
					+ "' from favourite list?");

			builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialogInterface, int i) {
						}
					});

			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {

							// remove(Object) drops the first equal string, so of two identical
							// favourite lines the earlier one goes.
							mFavoriteList.remove(mFavoriteList.get(CURRENT_ITEM_ID[1]));
							// The file is deleted and rebuilt from the remaining entries, one
							// write per item.
							Utils.deleteFavoriteTxtList(
									Utils.FAVORITE_TXT_FILENAME, mContext);

							for (String item : mFavoriteList) {
								Utils.writeFavoriteTxtList(
										Utils.FAVORITE_TXT_FILENAME, item, mContext);
							}

							mImageViewList.get(CURRENT_ITEM_ID[0])
									.remove(CURRENT_ITEM_ID[1]);

							// With the last favourite gone the row's action leaves
							// mRealActionList, so the indices of later rows shift down by one.
							if (mFavoriteList.size() == 0) {
								mRealActionList.remove(Integer
										.valueOf(ACTION_RECENT_FAVOURITE));
							}

							// Cursor repair, e.g. with three favourites: deleting column 2 leaves
							// size 2, so the column becomes 1 and the view refreshes "left";
							// deleting column 1 keeps column 1 valid and refreshes "right";
							// deleting the only favourite gives column -1, so the cursor moves up
							// a row, or stays on row 0 at column 0 and refreshes "down".
							if (CURRENT_ITEM_ID[1] >= mFavoriteList.size()) {
								CURRENT_ITEM_ID[1] = CURRENT_ITEM_ID[1] - 1;

								if (CURRENT_ITEM_ID[1] == -1) {

									if (CURRENT_ITEM_ID[0] > 0) {

										CURRENT_ITEM_ID[0] = CURRENT_ITEM_ID[0] - 1;
										CURRENT_ITEM_ID[1] = 0;

										refreshAllView("top");

									} else {
										CURRENT_ITEM_ID[1] = 0;
										refreshAllView("down");
									}

								} else
									refreshAllView("left");

							} else
								refreshAllView("right");
						}
					});

			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}

	/**
	 * Consumes every key event, since it always returns true. While the detail fragment is open,
	 * events go only to it; otherwise only key-up events act: centre or Enter runs or deletes,
	 * Menu deletes, and the arrows move the cursor.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (IsDetailFragment) {
			detailFrag.dispatchKeyEvent(event);
		} else {

			if (event.getAction() == KeyEvent.ACTION_UP) {

				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (mContext.CURRENT_MENU_ID_ACTIVE) {

						if (CURRENT_ITEM_ID[0] > -1) {
							if (mRealActionList.size() > CURRENT_ITEM_ID[0]) {
								// A press counts as long when the time from key down to this key
								// up exceeds the system long-press timeout; e.g. with a 500 ms
								// timeout, holding 800 ms deletes a favourite while a 200 ms tap
								// runs the action.
								if ((event.getEventTime() - event
										.getDownTime()) > ViewConfiguration
										.getLongPressTimeout()) {

									if(!IsDetailFragment)
										onDeleteFavoriteItem();

								} else {
									onRunAction(mRealActionList
											.get(CURRENT_ITEM_ID[0]));
								}
							}
						} else {
							// With no row selected (index -1), centre moves the cursor into the
							// rows.
							onMoveDownToTop();
						}
					}

					break;

				case KeyEvent.KEYCODE_MENU:
					if(!IsDetailFragment)
						onDeleteFavoriteItem();
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					// Up from the first row, or with no rows at all, hands focus back to the menu.
					if (CURRENT_ITEM_ID[0] == 0 || mRowList.size() == 0) {
						mContext.onDeactiveMenuItem();
					} else {
						onMoveTopToDown();
					}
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
				default:
					break;
				}
			} 
		}

		return true;
	}

	/**
	 * Dispatches on the action code of the selected row; codes outside the four constants do
	 * nothing.
	 */
	public void onRunAction(int actionID) {
		switch (actionID) {
		case ACTION_RECENT_APPS:
			actionRecentApps();
			break;
		case ACTION_RECENT_KODI_BUIDS:
			actionRecentKodiBuild();
			break;
		case ACTION_RECENT_IPTV:
			actionRecentIPTV();
			break;
		case ACTION_RECENT_FAVOURITE:
			actionFavourites();
			break;
		}
	}

	/**
	 * Entries are semicolon-separated, with the app name in field 1, its APK URL in field 2 and
	 * its package id in field 3, so at least four fields are required. An installed app is
	 * launched; otherwise the user passes a download prompt and the disclaimer before DownloadApp
	 * fetches the APK.
	 */
	public void actionRecentApps() {
		if (mAppsList.size() > CURRENT_ITEM_ID[1]
				&& mAppsList.get(CURRENT_ITEM_ID[1]).split(";").length > 3) {

			String package_id = mAppsList.get(CURRENT_ITEM_ID[1]).split(";")[3];

			if (Utils.isPackageInstalled(package_id, mContext)) {

				Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(
						package_id);

				startActivityForResult(intent, 1);

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mAppsList.get(CURRENT_ITEM_ID[1]).split(";")[1]
								+ " is not currently installed on this device.\nWould you like to download it now?");
				builder.setPositiveButton("Download",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setMessage(
										"General disclaimer: By downloading or using you are agreeing "
												+ "that the author takes no responsibility for the content or reliability "
												+ "of any of the addons included. The author does not host, distribute or have "
												+ "any control over any of the content that may be provided by any addon. "
												+ "It is the users responsibility to ensure the legality of use within their country.");
								builder.setPositiveButton(
										"I AGREE",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
															dialog.dismiss();
															new DownloadApp()
																	.execute(mAppsList
																			.get(CURRENT_ITEM_ID[1])
																			.split(";")[2]);
														}
													});
										builder.show();
									}
								});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}
	}

	/**
	 * Requires at least five fields: title in 2, archive URL in 3 and size in 4, which the install
	 * chain reads later. With the media player missing the user is offered its download; with it
	 * present, a checkOSVersion of -1 ends in an unsupported-version message and any other value
	 * starts CheckVersion.
	 */
	public void actionRecentKodiBuild() {

		if (mKodiBuildList.size() > CURRENT_ITEM_ID[1]
				&& mKodiBuildList.get(CURRENT_ITEM_ID[1]).split(";").length > 4) {

			if (Utils.isPackageInstalled(Util.MEDIA_PLAYER_PACKAGE,
					mContext)) {

				if (Util.checkOSVersion() == -1) {

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

					builder.setCancelable(true);
					builder.setMessage(Html.fromHtml("“Sorry, we do not support this version of Android"));

					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				} else {
					new CheckVersion().execute();
				}

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setCancelable(true);
				builder.setMessage(Html
						.fromHtml("This section requires our kodi<br><b>Press DONE once the kodi has installed</b>"));

				builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This URL does not point at the APK itself; downloadMediaPlayer first
						// reads the real address from it.
						new downloadMediaPlayer().execute(Util.MEDIA_PLAYER_LOCATION_URL);
					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Plays the stream URL in field 2 with PlayerActivity; the entry must still have at least five
	 * fields.
	 */
	public void actionRecentIPTV() {
		if (mIPTVList.size() > CURRENT_ITEM_ID[1]
				&& mIPTVList.get(CURRENT_ITEM_ID[1]).split(";").length > 4) {

			Intent intent = new Intent(mContext, PlayerActivity.class);
			String streamURL = mIPTVList.get(CURRENT_ITEM_ID[1]).split(";")[2];
			intent.putExtra("StreamURL", streamURL );
			mContext.startActivity(intent);
		}
	}

	/**
	 * Field 5 decides the kind of favourite: "1" is a single stream played from the URL in field
	 * 2, anything else is a TV show whose episodes open in an IPTV_DetailFragment. Entries need at
	 * least six fields.
	 */
	public void actionFavourites() {
		if (mFavoriteList.size() > CURRENT_ITEM_ID[1]
				&& mFavoriteList.get(CURRENT_ITEM_ID[1]).split(";").length > 5) {
			
			if (mFavoriteList.get(CURRENT_ITEM_ID[1]).split(";")[5].equals("1")) {
				
				Intent intent = new Intent(mContext, PlayerActivity.class);
				String StringURL = mFavoriteList.get(CURRENT_ITEM_ID[1]).split(";")[2];
				intent.putExtra("StreamURL", StringURL);
				mContext.startActivity(intent);
				
			}else{
				// A show that the server's list no longer holds has no episodes to open
				if (!mTVShowsMap.containsKey(mFavoriteList.get(CURRENT_ITEM_ID[1]).split(";")[1]))
					return;

				// The flag is set and the home rows hidden first, so later key events go to the
				// detail fragment instead of moving the hidden cursor.
				IsDetailFragment = true;
				mLayoutContainer.setVisibility(View.INVISIBLE);
				FragmentManager fragMan = getFragmentManager();
				FragmentTransaction fragTransaction = fragMan.beginTransaction();
				
				detailFrag = new IPTV_DetailFragment();
				detailFrag.ACTION = IPTVFragment.IPTV_ACTION_TVSHOW;
				detailFrag.mListMap = mTVShowsMap;
				
				String temp_group_title = mFavoriteList.get(CURRENT_ITEM_ID[1]).split(";")[1];
				M3UItem[] items_array = mTVShowsMap.get(temp_group_title);
				// Arrays.asList gives a fixed-size list backed by the array stored in mTVShowsMap.
				detailFrag.mCategoryM3UItems = Arrays.asList(items_array);
				detailFrag.title = temp_group_title;
				detailFrag.CATEGORY_REGION = 2;
				
				// Rebuilds the favourite as an M3UItem from its fields: 0 logo, 1 group title, 2
				// channel name, 4 description.
				M3UItem item = new M3UItem();
				item.setLogoURL(mFavoriteList.get(CURRENT_ITEM_ID[1]).split(";")[0]);
				item.setGroupTitle(mFavoriteList.get(CURRENT_ITEM_ID[1]).split(";")[1]);
				item.setChannelName(mFavoriteList.get(CURRENT_ITEM_ID[1]).split(";")[2]);
				item.setDescription(mFavoriteList.get(CURRENT_ITEM_ID[1]).split(";")[4]);
				
				detailFrag.favorite_item =item;
				fragTransaction.add(R.id.frame_layout, detailFrag);
				// Adding the transaction to the back stack lets Back pop the detail fragment.
				fragTransaction.addToBackStack("detail");
				fragTransaction.commit();
				
			}
		}
	}

	/**
	 * Reads one entry per line from filename under the app's Android/data folder on external
	 * storage into mList, creating the folder when it is absent. In the callback a non-empty list
	 * takes slot order of mHomeDataList and its action joins mRealActionList; a missing file only
	 * prints the exception and leaves the list empty, so that row is skipped.
	 */
	public void readFavoriteTxtList(final String filename, final int action,
			final int order, final List<String> mList, Context ctx) {
		
		final String package_id = ctx.getApplicationContext()
				.getPackageName();

		final Interlude loading = new Interlude(ctx, new Interlude.Task(false) {

			@Override
			public void execute() {

				File updateFolder = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/data/" + package_id + "/");

				if (!updateFolder.exists()) {
					updateFolder.mkdirs();
				}

				File localUpdateFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/data/" + package_id + "/" + filename);

				try {
					BufferedReader br = new BufferedReader(new FileReader(
							localUpdateFile));
					String local;
					while ((local = br.readLine()) != null) {
						mList.add(local);
					}
					br.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		loading.setCallback(new Interlude.Callback() {

			@Override
			public void onCompleted() {

				// mHomeDataList.size() > order holds only after GetActionList has reserved the
				// placeholder slots.
				if (mList.size() > 0 && mHomeDataList.size() > order) {

					mHomeDataList.set(order, mList);
					mRealActionList.add(action);

					// GetActionList reserves exactly one slot per action code, so this holds for
					// each list that arrives, and the layout is rebuilt with all rows filled so
					// far.
					if (mHomeDataList.size() == mActionList.size()) {
						addVerticalLayout(mListView);
					}
				}
			}
		});

		loading.excute();
	}
	
	/**
	 * Starts the system uninstall of the media player and shows a Next dialog. On Next, a player
	 * that is still installed triggers this method again; once it is gone, downloadMediaPlayer
	 * fetches the new version.
	 */
	public void updateMediaPlayer() {
		Uri packageURI = Uri.parse("package:" + Util.MEDIA_PLAYER_PACKAGE);
		Intent uninstallIntent = new Intent(
				Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setCancelable(false);
		builder.setMessage("Please click Next to continue to update");

		builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (Utils.isPackageInstalled(Util.MEDIA_PLAYER_PACKAGE, mContext))
							updateMediaPlayer();
						else
							new downloadMediaPlayer()
								.execute(Util.MEDIA_PLAYER_LOCATION_URL);
					}
				});
		builder.show();
	}

	/**
	 * Runs only when the downloaded archive exists: it ensures the player's data folder, closes
	 * the player through Utils.exitMediaPlayer so its files can be replaced, then starts
	 * ExtractFiles.
	 */
	private void update() {

		if (updateFile.exists()) {

			if (!XBMCPath.exists()) {
				XBMCPath.mkdir();
			}
			Utils.exitMediaPlayer(mContext);
			new ExtractFiles().execute();
		}
	}

	private void deleteUpdate() {
		updateFile.delete();
	}

	/**
	 * Saves the selected build's title (field 2) under "Title"; CheckVersion later treats a
	 * matching title as the installed build.
	 */
	private void storeLocalID() {
		pre.edit().putString("Title",
						mKodiBuildList.get(CURRENT_ITEM_ID[1]).split(";")[2]).apply();
	}
	
	/**
	 * Loads the M3U playlist at path and groups its items by group title. For IPTV_ACTION_TVSHOW
	 * an item with an empty group title joins the last named group, so A in "Show1", B with "" and
	 * C in "Show2" give Show1 = [A, B] and Show2 = [C]; items whose title is null are dropped. The
	 * callback stores the groups, fills mTVShowsMap and mTVShowsList for TV shows, and starts
	 * GetTitleList.
	 */
	public void prepareData(final String path, final int action) {
		final ArrayList<Pair<String, M3UItem[]>> data = new ArrayList<>();
		Interlude interlude = new Interlude(mContext, new Interlude.Task(false) {
			// The map lives in the task, so execute builds it and only the finished arrays reach
			// data.
			private final HashMap<String, ArrayList<M3UItem>> map = new HashMap<>();

			public void execute() {
				String group_name = "";
				M3UFile m3ufile = M3UToolSet.load(path);

				Log.d(ImageLoader.TAG, "Load [" + path + "]");
				Log.d(ImageLoader.TAG, m3ufile.toString());

				if (!m3ufile.getItems().isEmpty()) {
					for (M3UItem item : m3ufile.getItems()) {

						ArrayList<M3UItem> list;
						if (action == IPTVFragment.IPTV_ACTION_TVSHOW) {
							
							if (item.getGroupTitle()!=null) {
								if (!item.getGroupTitle().isEmpty()) {
									group_name = item.getGroupTitle();
									if (map.containsKey(item.getGroupTitle())) {
										list = map.get(item.getGroupTitle());
									} else {
										list = new ArrayList<>();
										map.put(item.getGroupTitle(), list);
									}
								}else{
									// Items without a group title belong to the last named group;
									// before the first named group they have none and are left out
									list = map.get(group_name);
								}
								if (list != null)
									list.add(item);
						    }
							
						} else {
							if (item.getGroupTitle() != null) {

								if (map.containsKey(item.getGroupTitle())) {
									list = map.get(item.getGroupTitle());
								} else {
									list = new ArrayList<>();
									map.put(item.getGroupTitle(), list);
								}
								list.add(item);
							}
						}
					}
					
					// HashMap iteration order is not stable; the TV-show path sorts mGroups later.
					for (Iterator<String> it = map.keySet().iterator(); it
							.hasNext();) {
						final String key = it.next();
						data.add(new Pair<String, M3UItem[]>(key, map.get(key)
								.toArray(new M3UItem[] {})));
					}
				}
			}
		});
		interlude.setCallback(new Interlude.Callback() {

			@Override
			public void onCompleted() {

					ArrayList<String> groups = new ArrayList<String>();
					for (final Pair<String, M3UItem[]> x : data) {
						groups.add(x.first);
						if (action == IPTVFragment.IPTV_ACTION_TVSHOW) {
							mTVShowsMap.put(x.first, x.second);
						}
					}

					mGroups = groups.toArray(new String[] {});

					// With an empty playlist there is only a dialog and GetTitleList never starts,
					// so no home rows load. For actions other than TV shows the dialog has no
					// message.
					if (mGroups.length == 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						if (action == IPTVFragment.IPTV_ACTION_TVSHOW) {
							builder.setMessage("No found TV Show channels.");
						}

						builder.setPositiveButton("Got it",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {

										dialog.dismiss();

										try {
											pg.dismiss();
										} catch (Exception e) {
										}

									}
								}).show();

					} else {

						if (action == IPTVFragment.IPTV_ACTION_TVSHOW) {
							// Titles are sorted alphabetically before one stub M3UItem per
							// non-empty title is appended to mTVShowsList.
							Arrays.sort(mGroups);

							for (String group_title : mGroups) {
								if (!group_title.isEmpty()) {
									M3UItem item = new M3UItem();
									item.setGroupTitle(group_title);
									mTVShowsList.add(item);
								}
							}
						}

						try {
							pg.dismiss();
						} catch (Exception e) {
						}

						// Fetches the row titles; its completion in turn loads the action list.
						new GetTitleList("Title", mHomeTitleList,
								"home/title.txt", false, mContext).execute();
					}
				}
		});
		interlude.excute();
	}

	/**
	 * Last step after a build is extracted: in the background it saves a splash image into the
	 * player's media folder and writes its RSS feed file, then on the main thread it deletes the
	 * archive, records the build title, clears cached packages and thumbnails and offers to launch
	 * the player.
	 */
	private class PrepareSplashAndRssFeed extends
			AsyncTask<String, String, String> {

		public void downloadSplashFromUrl() {

			try {
				URL url = new URL("http://www.builds.example/"
						+ Constants.BASE_FOLDER + "/V5/kodi/splash.png");
				File mediaFolder = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/data/"
								+ Util.MEDIA_PLAYER_PACKAGE
								+ "/files/.kodi/media/");

				// OS version 2 keeps its data under .mygica instead of .kodi
				if (Util.checkOSVersion() == 2) {

					mediaFolder = new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/data/"
									+ Util.MEDIA_PLAYER_PACKAGE
									+ "/files/.mygica/media/");
				}

				URLConnection conn = url.openConnection();
				// decodeStream returns null for data that is not an image, in which case nothing
				// is written and any existing splash is kept.
				Bitmap bitmap = BitmapFactory.decodeStream(conn
						.getInputStream());
				if (bitmap == null)
					return;

				if (!mediaFolder.exists()) {
					mediaFolder.mkdir();
				}

				File splash = new File(mediaFolder, "Splash.png");

				if (splash.exists()) {
					splash.delete();
				}

				FileOutputStream out = new FileOutputStream(splash);
				// PNG is lossless, so the quality argument 90 has no effect on the result.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Replaces RssFeeds.xml in the player's userdata folder with one feed set, refreshed every
		 * 30 minutes, whose feed lives under Constants.BASE_FOLDER on the build server.
		 */
		public void generateRssFeed() {
			try {
				File userdataFolder = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/data/"
								+ Util.MEDIA_PLAYER_PACKAGE
								+ "/files/.kodi/userdata/");

				if (Util.checkOSVersion() == 2) {
					userdataFolder = new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/data/"
									+ Util.MEDIA_PLAYER_PACKAGE
									+ "/files/.mygica/userdata/");
				}

				if (!userdataFolder.exists()) {
					userdataFolder.mkdirs();
				}

				File RssFeedFile = new File(userdataFolder, "RssFeeds.xml");

				if (RssFeedFile.exists()) {
					RssFeedFile.delete();
				}

				FileWriter writer = new FileWriter(RssFeedFile);
				String sBody = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
						+ "<rssfeeds>\n"
						+ " <!-- RSS feeds. To have multiple feeds, just add a feed to the set. You can also have multiple sets.  !-->\n"
						+ " <!-- To use different sets in your skin, each must be called from skin with a unique id. !-->\n"
						+ " <set id=\"1\">\n"
						+ " <feed updateinterval=\"30\">http://www.builds.example/"
						+ Constants.BASE_FOLDER
						+ "/V5/kodi/feed.xml</feed>\n"
						+ " </set>\n" + "</rssfeeds>";

				writer.append(sBody);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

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

		@Override
		protected void onPostExecute(String result) {
			// Order: archive removed, title stored, cleanup started in the background, then the
			// launch prompt; storeLocalID and the message read CURRENT_ITEM_ID, so the cursor must
			// still point at the installed build.
			pg.dismiss();
			deleteUpdate();
			storeLocalID();
			new DeleteAdditionalFiles().execute();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mKodiBuildList.get(CURRENT_ITEM_ID[1]).split(";")[2]
							+ " Build successfully installed. Would you like to launch it now?");
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							Intent i = mContext.getPackageManager()
									.getLaunchIntentForPackage(Util.MEDIA_PLAYER_PACKAGE);
							mContext.startActivityForResult(i, 1);
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}

	}

	/**
	 * Removes the player's addons/packages and userdata/thumbnails folders for checkOSVersion 1 or
	 * 2; for any other value nothing is deleted. Each removal has its own try, so a failure in the
	 * first still lets the second run, and errors are dropped.
	 */
	private class DeleteAdditionalFiles extends AsyncTask<Void, Void, Void> {

		/**
		 * Deletes children before their parent, since File.delete fails on a non-empty directory.
		 */
		void DeleteRecursive(File fileOrDirectory) {
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles())
					DeleteRecursive(child);

			fileOrDirectory.delete();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				if (Util.checkOSVersion() == 1) {
					DeleteRecursive(new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/data/"
									+ Util.MEDIA_PLAYER_PACKAGE
									+ "/files/.kodi/addons/packages"));
				} else if (Util.checkOSVersion() == 2) {
					DeleteRecursive(new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/data/"
									+ Util.MEDIA_PLAYER_PACKAGE
									+ "/files/.mygica/addons/packages"));
				}
			} catch (Exception e) {
			}
			try {
				if (Util.checkOSVersion() == 1) {
					DeleteRecursive(new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/data/"
									+ Util.MEDIA_PLAYER_PACKAGE
									+ "/files/.kodi/userdata/thumbnails"));
				} else if (Util.checkOSVersion() == 2) {
					DeleteRecursive(new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/data/"
									+ Util.MEDIA_PLAYER_PACKAGE
									+ "/files/.mygica/userdata/thumbnails"));
				}
			} catch (Exception e) {
			}
			return null;
		}

	}

	/**
	 * Unpacks updateFile into the player's data folder and reports progress as a share of entries.
	 * ZipInputStream streams the entries while the ZipFile is opened only for size(); success
	 * stays false if any exception stops the loop, which leads to the failure dialog.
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
		protected String doInBackground(String... arg0) {

			try {
				ZipInputStream zin = new ZipInputStream(new FileInputStream(
						updateFile));
				String workingDir = XBMCPath.getAbsolutePath()
						+ "/files/.kodi/";

				if (Util.checkOSVersion() == 2) {
					workingDir = XBMCPath.getAbsolutePath() + "/files/.mygica/";
				}

				ZipFile zip = new ZipFile(updateFile);
				int extracted = 0;
				byte[] buffer = new byte[4096];

				ZipEntry entry = null;

				while ((entry = zin.getNextEntry()) != null) {
					File file = new File(workingDir, entry.getName());
					// Refuse entries that would land outside the working directory
					String basePath = new File(workingDir).getCanonicalPath();
					String targetPath = file.getCanonicalPath();
					if (!targetPath.equals(basePath)
							&& !targetPath.startsWith(basePath + File.separator))
						throw new FileNotFoundException(
								"Invalid zip entry: " + entry.getName());
					// A directory entry needs itself to exist and a file entry its parent; a
					// folder that cannot be created aborts the whole extraction.
					File dir = entry.isDirectory() ? file : file
							.getParentFile();
					if (!dir.isDirectory() && !dir.mkdirs())
						throw new FileNotFoundException(
								"Failed to ensure directory: "
										+ dir.getAbsolutePath());
					if (entry.isDirectory()) {
						extracted++;
						continue;
					}
					FileOutputStream fos = new FileOutputStream(
							workingDir + entry.getName());
					while (true) {
						int r = zin.read(buffer);
						if (r == -1)
							break;

						fos.write(buffer, 0, r);
					}

					fos.close();
					// Directories are counted but report nothing; e.g. with 50 entries the 10th
					// extracted item gives 10 * 100 / 50 = 20%.
					onProgressUpdate(++extracted * 100 / zip.size());
				}
				zin.close();
				zip.close();
				success = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			pg.dismiss();

			if (success) {
				new PrepareSplashAndRssFeed().execute();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Failed to extract");
				builder.setMessage("Please ensure Media Player is closed down and not running in the background before trying again. \n"
								+ "If the problem persists restart your device and try again.");

				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}

		/**
		 * Called from the background thread, so the message change is posted to the UI thread
		 * instead of going through AsyncTask's publishProgress.
		 */
		protected void onProgressUpdate(int i) {

			mContext.runOnUiThread(new Runnable() {

				public void run() {
					pg.setMessage("Extracting... " + String.valueOf(i) + "%");
				}
			});
		}
	}

	/**
	 * Runs before a fresh build is extracted: it deletes the player's whole addons and userdata
	 * folders for the detected layout, then calls update, which extracts only if the archive is
	 * present.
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
		protected Void doInBackground(Void... arg0) {
			try {
				if (Util.checkOSVersion() == 1) {
					DeleteRecursive(new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/data/"
									+ Util.MEDIA_PLAYER_PACKAGE
									+ "/files/.kodi/addons/"));
				} else if (Util.checkOSVersion() == 2) {

					DeleteRecursive(new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/data/"
									+ Util.MEDIA_PLAYER_PACKAGE
									+ "/files/.mygica/addons/"));
				}
			} catch (Exception e) {
			}
			try {
				if (Util.checkOSVersion() == 1) {
					DeleteRecursive(new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/data/"
									+ Util.MEDIA_PLAYER_PACKAGE
									+ "/files/.kodi/userdata/"));
				} else if (Util.checkOSVersion() == 2) {

					DeleteRecursive(new File(
							Environment.getExternalStorageDirectory()
									+ "/Android/data/"
									+ Util.MEDIA_PLAYER_PACKAGE
									+ "/files/.mygica/userdata/"));
				}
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
	 * Downloads the selected build's archive (field 3) into updateFile. On success DeleteOldfiles
	 * continues the install chain; on an HTTP status other than 200 or any exception success stays
	 * false and only a toast appears.
	 */
	private class DownloadUpdate extends AsyncTask<String, String, String> {
		boolean success = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// isAdded guards the use of pg while the fragment is detached.
			if (isAdded()) {
				pg.setMessage("Downloading Build... ");
				pg.setCancelable(false);
				pg.show();
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;

			String updateURL = mKodiBuildList.get(CURRENT_ITEM_ID[1]).split(";")[3];

			if (!updateURL.contains("http://") && !updateURL.contains("https://"))
				updateURL = "http://" + updateURL;

			try {
				URL url = new URL(updateURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				} else {
					int fileLength = connection.getContentLength();

					// Fall back to the size listed for the build when the server omits it
					if (fileLength == -1) {
						// A non-numeric field 4 throws here, which ends the download as failed.
						fileLength = Integer
								.parseInt(mKodiBuildList.get(CURRENT_ITEM_ID[1]).split(";")[4]);
					}

					input = connection.getInputStream();
					output = new FileOutputStream(updateFile);

					byte data[] = new byte[4096];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;

						if (fileLength > 0) {
							// total is a long, so the product cannot overflow int; e.g. 2,048,000
							// of 4,096,000 bytes gives 204,800,000 / 4,096,000 = 50%.
							onProgressUpdate((int) (total * 100 / fileLength));
						} else {
							onProgressUpdate(0);
							Log.d("download status",
									"Downloading without knowing file size");
						}

						output.write(data, 0, count);
					}
					success = true;
				}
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
				} catch (Exception ignored) {
					return ignored.getMessage();
				}
			}
			return "ok";
		}

		protected void onProgressUpdate(int i) {

			mContext.runOnUiThread(new Runnable() {

				public void run() {

					if (i == 0) {
						pg.setMessage("Downloading Build... ");
					} else {
						pg.setMessage("Downloading Build... " + String.valueOf(i)
								+ "%");
					}
				}
			});
		}

		@Override
		protected void onPostExecute(String result) {

			if (success) {
				new DeleteOldfiles().execute();
			} else {

				if (isAdded())
					pg.dismiss();

				Utils.Toast(mContext, "Download failed");
			}
		}

	}

	/**
	 * Decides between launching and reinstalling the selected build. Its background step only
	 * makes sure pre is loaded; afterwards the title in field 2 is compared with the stored
	 * "Title". A match offers Launch or Install, a mismatch reports the build as not installed and
	 * offers the same two. Install always passes the disclaimer before DownloadUpdate; Launch
	 * clears cached packages and thumbnails and starts the player.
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
			// Covers a CheckVersion that runs before onCreateView has opened the preferences.
			if (pre == null)
				pre = mContext.getSharedPreferences(buildPref, Context.MODE_PRIVATE);

			success = true;

			return "ok";
		}

		@Override
		protected void onPostExecute(String version) {

			if (pg != null && pg.isShowing()) {
				pg.dismiss();
			}

			if (success) {
				// getString falls back to "" when no build has been stored yet.
				if (mKodiBuildList.get(CURRENT_ITEM_ID[1]).split(";")[2]
						.equals(pre.getString("Title", ""))) {

					new AlertDialog.Builder(mContext)
							.setMessage(
									"Do you wish to launch current ‘build’ or install it again from a fresh start?")
							.setNegativeButton("Install",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

											AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

											builder.setMessage("General disclaimer: By downloading or using you are agreeing "
															+ "that the author takes no responsibility for the content or reliability "
															+ "of any of the addons included. The author does not host, distribute or have "
															+ "any control over any of the content that may be provided by any addon. "
															+ "It is the users responsibility to ensure the legality of use within their country.");
											builder.setPositiveButton("I AGREE",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int which) {
															dialog.dismiss();
															new DownloadUpdate().execute();
														}
													});
											builder.show();
										}
									})
							.setPositiveButton("Launch",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {

											new DeleteAdditionalFiles()
													.execute();

											Intent i = mContext
													.getPackageManager()
													.getLaunchIntentForPackage(
															Util.MEDIA_PLAYER_PACKAGE);

											// The home category with NEW_TASK and CLEAR_TOP starts
											// the player in its own task, clearing any activities
											// above the launched one if it is already running.
											i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);

											i.addCategory(Intent.CATEGORY_HOME);

											startActivityForResult(i, 0);
										}
									}).show();
				} else {
					new AlertDialog.Builder(mContext)
							.setMessage(
									mKodiBuildList.get(CURRENT_ITEM_ID[1]).split(
											";")[2]
											+ " is not currently installed. Do you wish to install it or launch your current ‘build’?")

							.setPositiveButton("Install",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

											builder.setMessage("General disclaimer: By downloading or using you are agreeing "
															+ "that the author takes no responsibility for the content or reliability "
															+ "of any of the addons included. The author does not host, distribute or have "
															+ "any control over any of the content that may be provided by any addon. "
															+ "It is the users responsibility to ensure the legality of use within their country.");
											builder.setPositiveButton(
													"I AGREE",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															new DownloadUpdate()
																	.execute();
														}
													});
											builder.show();
										}
									})
							.setNegativeButton("Launch",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											new DeleteAdditionalFiles().execute();

											Intent i = mContext
													.getPackageManager()
													.getLaunchIntentForPackage(
															Util.MEDIA_PLAYER_PACKAGE);

											i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);

											i.addCategory(Intent.CATEGORY_HOME);
											startActivityForResult(i, 0);

										}
									}).show();
				}
			}
		}
	}

	/**
	 * Reads the latest media player version code from Util.MEDIA_PLAYER_VERSION_URL. A code higher
	 * than the installed one prompts an update through updateMediaPlayer; otherwise CheckVersion
	 * runs. An empty reply becomes "0" and a non-numeric one parses to 0, so remote "42" against
	 * installed 40 prompts, while "" goes straight to CheckVersion.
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
			if (vc.isEmpty()) {
				vc = "0";
			}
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

				if ((version_oode > Util.getMediaPlayerVersionCode(mContext))) {

					// pg is dismissed here only on the update path; on the other path CheckVersion
					// dismisses it if it is showing.
					pg.dismiss();

					new AlertDialog.Builder(mContext)
							.setCancelable(false)
							.setMessage("There is a new update for your media player")
							.setPositiveButton("Update",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											updateMediaPlayer();
										}
									}).show();
				} else {
					new CheckVersion().execute();
				}
			}
		}
	}

	/**
	 * Fetches the media player APK into downloadedFile and hands it to the package installer. A
	 * Next dialog then checks whether the player is installed: if so CheckVersion continues,
	 * otherwise the installer opens again. A failed download offers Retry, which starts a new task
	 * with the same location URL.
	 */
	private class downloadMediaPlayer extends
			AsyncTask<String, String, String> {
		boolean success = false;

		@Override
		protected String doInBackground(String... arg0) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// The given URL points to a file holding the actual download location
				String filesURL = Util.GetValueFromURL(arg0[0]);
				URL url = new URL(filesURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				} else {
					int fileLength = connection.getContentLength();

					input = connection.getInputStream();
					output = new FileOutputStream(downloadedFile);

					byte data[] = new byte[4096];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {

						total += count;
						// With an unknown length (-1) no progress is reported and the message
						// stays as set in onPreExecute.
						if (fileLength > 0) {
							onProgressUpdate((int) (total * 100 / fileLength));
						}

						output.write(data, 0, count);
					}
					success = true;
				}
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

		protected void onProgressUpdate(int i) {

			mContext.runOnUiThread(new Runnable() {

				public void run() {

					if (i == 0) {
						pg.setMessage("Downloading... ");
					} else {
						pg.setMessage("Downloading... " + String.valueOf(i)
								+ "%");
					}
				}
			});
		}

		@Override
		protected void onPostExecute(String result) {
			pg.dismiss();
			if (success) {
				// The package-archive MIME type routes the APK to the system installer, and
				// NEW_TASK starts it in its own task.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(downloadedFile),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setMessage("Please press Next to continue");
				builder.setPositiveButton("Next",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (Utils.isPackageInstalled(
										Util.MEDIA_PLAYER_PACKAGE, mContext)) {
									new CheckVersion().execute();
									dialog.dismiss();
								} else {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setDataAndType(
											Uri.fromFile(downloadedFile),
											"application/vnd.android.package-archive");
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}
						}).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setMessage("Failed to download. Press try again.");

				builder.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								new downloadMediaPlayer()
										.execute(Util.MEDIA_PLAYER_LOCATION_URL);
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

			// mkdirs on the file's path creates any missing parent folders plus a directory of
			// that name, which exists() then finds and delete removes; an old APK at the path
			// makes mkdirs fail and is deleted instead, so either way the folder exists and the
			// path is free.
			downloadedFile.mkdirs();
			
			if (downloadedFile.exists()) {
				downloadedFile.delete();
			}
		}

	}

	/**
	 * Downloads an app APK from the URL passed to execute and opens it in the package installer; a
	 * failure only shows a toast.
	 */
	public class DownloadApp extends AsyncTask<String, String, String> {
		boolean success = false;

		/**
		 * pg is set up when the task is created rather than in onPreExecute.
		 */
		private DownloadApp() {
			pg.setMessage("Downloading... ");
			pg.setCancelable(false);
			pg.show();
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
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				} else {
					int fileLength = connection.getContentLength();

					input = connection.getInputStream();
					output = new FileOutputStream(downloadedAppFile);

					byte data[] = new byte[4096];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {

						total += count;

						// Without a known length every chunk reports 0, which shows the message
						// without a percentage.
						if (fileLength > 0) {
							onProgressUpdate((int) (total * 100 / fileLength));
						} else {
							onProgressUpdate(0);
							Log.d("Media Player: ",
									"Downloading without knowing file size");
						}

						output.write(data, 0, count);
					}
					success = true;
				}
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

		@Override
		protected void onPostExecute(String result) {
			pg.dismiss();
			if (success) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(downloadedAppFile),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				HomeFragment.this.startActivity(intent);
			} else {
				Utils.Toast(mContext, "Download failed");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			downloadedAppFile.mkdirs();

			if (downloadedAppFile.exists()) {
				downloadedAppFile.delete();
			}
		}

		protected void onProgressUpdate(int i) {

			mContext.runOnUiThread(new Runnable() {

				public void run() {
					if (i == 0) {
						pg.setMessage("Downloading... ");
					} else {
						pg.setMessage("Downloading... " + String.valueOf(i)
								+ "%");
					}
				}
			});
		}
	}
	
	/**
	 * Reads the action codes from home/action.txt into mActionList, then reserves one empty slot
	 * per code in mHomeDataList and calls readFavoriteTxtList for each code with its position as
	 * the slot. E.g. lines "4" and "1" put favourites in slot 0 and recent apps in slot 1; an
	 * unknown code leaves its slot empty.
	 */
	public class GetActionList extends AsyncTask<String, String, String> {
		boolean success = false;
		boolean isNotFindLocalFile = false;
		List<String> mList;
		String url;
		String name;
		boolean isShowSpinner;
		/**
		 * Shadows the fragment's mContext, so code in this class uses the context passed in.
		 */
		Context mContext;
		WaitDialog mSpinner;
		public GetActionList(String name, List<String> list,
				String url, boolean isShowSpinner, Context ctx){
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
		protected String doInBackground(String... arg) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
						new URL(Constants.BASE_URL + url).openStream()))) {
				String local;

				while ((local = in.readLine()) != null) {
					mList.add(local);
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
			if (isShowSpinner) {
				mSpinner.dismiss();
			}
			
			if (success) {
				for(int i=0; i<mList.size(); i++)
				{
					List<String> temp = new ArrayList<String>();
					mHomeDataList.add(temp);
				}
				
				for(int i = 0; i< mActionList.size(); i++)
				{
					// parseInt throws on a non-numeric line, which stops the loop at that line.
					int action = Integer.parseInt(mActionList.get(i));
					switch(action)
					{
					case ACTION_RECENT_APPS:
						readFavoriteTxtList(Utils.USED_APPS_TXT_FILENAME, ACTION_RECENT_APPS, i, mAppsList, mContext);
						break;
						
					case ACTION_RECENT_KODI_BUIDS:
						readFavoriteTxtList(Utils.USED_KODIBUID_TXT_FILENAME, ACTION_RECENT_KODI_BUIDS, i, mKodiBuildList, mContext);
						break;
						
					case ACTION_RECENT_IPTV:
						readFavoriteTxtList(Utils.USED_IPTV_TXT_FILENAME, ACTION_RECENT_IPTV, i, mIPTVList, mContext);
						break;
					case ACTION_RECENT_FAVOURITE:
						readFavoriteTxtList(Utils.FAVORITE_TXT_FILENAME, ACTION_RECENT_FAVOURITE, i, mFavoriteList, mContext);
						break;
					}
				}
					
			} else {
				Utils.Toast(mContext, "Downloading for " + name + " failed");
			}
		}
	}
	
	/**
	 * Reads the row titles from home/title.txt under Constants.BASE_URL into mHomeTitleList and,
	 * only on success, starts GetActionList; a failed read ends the chain with a toast naming this
	 * list.
	 */
	public class GetTitleList extends AsyncTask<String, String, String> {
		boolean success = false;
		boolean isNotFindLocalFile = false;
		ArrayList<String> mList;
		String url;
		String name;
		boolean isShowSpinner;
		Context mContext;
		WaitDialog mSpinner;
		public GetTitleList(String name, ArrayList<String> list,
				String url, boolean isShowSpinner, Context ctx){
			mList = list;
			this.url = url;
			this.name = name;
			this.isShowSpinner = isShowSpinner;
			mContext = ctx;
			// The spinner is created only when a context is given; onPostExecute checks it for
			// null.
			if(mContext!=null)
				mSpinner = new WaitDialog(mContext);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
						new URL(Constants.BASE_URL + url).openStream()))) {
				String local;

				while ((local = in.readLine()) != null) {
					mList.add(local);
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
			if (mSpinner != null && isShowSpinner) {
				mSpinner.dismiss();
			}
			
			if (success) {
				new GetActionList("action list", mActionList ,
						"home/action.txt", false, mContext).execute();
			} else {
				Utils.Toast(mContext, "Downloading for " + name + " failed");
			}
		}
	}
}
