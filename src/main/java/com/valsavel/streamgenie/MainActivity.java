/*
 * Runs a full-screen, remote-driven launcher with a horizontal top menu of sections (search, home,
 * Kodi builds, IPTV, gaming, apps, settings) that swaps a matching fragment into a container and
 * loads a matching banner image. Menu titles and their numeric action codes are two parallel lists
 * filled from remote text files by background tasks, and CURRENT_MENU_ID indexes both; swipes and
 * D-pad keys move it. While a section is active, key events go to that section's fragment instead
 * of moving the menu. Chained tasks resolve a per-entry banner action into mBannerActionList,
 * which opens the IPTV payment dialog, launches or downloads an app, or opens a web page. Other
 * tasks fetch the IPTV playlist and credentials, title colour, adult pin and a server message, and
 * report the last-online time, while a clock thread refreshes time and date every second.
 */
package com.valsavel.streamgenie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavel.streamgenie.fragments.AppsFragment;
import com.valsavel.streamgenie.fragments.BaseFragment;
import com.valsavel.streamgenie.fragments.GamingFragment;
import com.valsavel.streamgenie.fragments.HomeFragment;
import com.valsavel.streamgenie.fragments.IPTVFragment;
import com.valsavel.streamgenie.fragments.IPTV_PaymentFragment;
import com.valsavel.streamgenie.fragments.KodiBuildsFragment;
import com.valsavel.streamgenie.fragments.SearchFragment;
import com.valsavel.streamgenie.fragments.SettingsFragment;
import com.valsavel.streamgenie.interfaces.OnPaymentDialogFragmentListener;
import com.valsavel.streamgenie.utils.Constants;
import com.valsavel.streamgenie.utils.HorizontalListView;
import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.WaitDialog;
import com.valsavel.streamgenie.utils.iptv.Interlude;
import com.valsavel.streamgenie.utils.iptv.Interlude.Task;
import com.valsavel.streamgenie.utils.iptv.Util;
import com.paypal.android.sdk.payments.PayPalService;
import com.squareup.picasso.Picasso;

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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Implements OnPaymentDialogFragmentListener so the IPTV payment dialog can report success through
 * onSuccessPayment.
 */
public class MainActivity
	extends Activity
	implements OnPaymentDialogFragmentListener
{
	/**
	 * Fragment instances are created once in initAll and reused on every menu switch; only
	 * mIPTVFragment is replaced, in onSuccessPayment.
	 */
	public GamingFragment				mGamingFragment;
	public HomeFragment					mHomeFragment;
	public IPTVFragment					mIPTVFragment;
	public KodiBuildsFragment			mKodiFragment;
	public SearchFragment				mSearchFragment;
	public SettingsFragment				mSettingsFragment;
	
	/**
	 * Display titles in menu order; entry i belongs to entry i of mListMenuAction, which holds the
	 * ACTION_ codes as strings and is parsed with Integer.parseInt wherever it is used.
	 */
	public ArrayList<String>			mListMenu;
	public ArrayList<String>			mListMenuAction;
	/**
	 * Banner action per menu index, read by onRunBanner: 0 none, 1 IPTV payment, 2 launch or
	 * download an app, 3 open a web page. GetStringList fills it with zeros and GetBannerAction
	 * overwrites single entries.
	 */
	public List<Integer>				mBannerActionList;
	
	/**
	 * Codes matched against the parsed entries of mListMenuAction in every switch here; Search
	 * uses 10, so it never collides with the 0 to 5 range.
	 */
	public final int					ACTION_SERACH		= 10;
	public final int					ACTION_HOME			= 0;
	public final int					ACTION_KODI			= 1;
	public final int					ACTION_IPTV			= 2;
	public final int					ACTION_GAMING		= 3;
	public final int					ACTION_SETTINGS		= 4;
	public final int					ACTION_APPS			= 5;
	
	/**
	 * Holds the last non-empty line of the remote pin file once GetAdultPinCode finishes; it stays
	 * empty when that fetch fails.
	 */
	public static String				mAdultPin			= "";
	/**
	 * Touch coordinates of the last down and up event on the title list; dx and dy are their
	 * differences, used to classify a swipe.
	 */
	public float x1, x2;
	public float y1, y2;
	public float dx, dy;
	/**
	 * Last move direction, written as "right" or "left" by onMovingToRight and onMovingToLeft.
	 */
	public String direction = "";
	
	public TextView						mTxtTime;
	public TextView						mTxtDate;
	public TextView						mTxtTitle;
	public FrameLayout					mLayoutContainer;
	public ImageView					mImgBannerBg;
	public ImageView					mImgBg;
	public HorizontalListView			mListViewTitle;
	public RelativeLayout				mLayoutBanner;
	public RelativeLayout				mLayoutTitle;
	public LinearLayout					mLayoutTime;
	/**
	 * Banner layout params captured at start-up; runSelectedFragment puts them back after onSearch
	 * or onSettings swapped in a shorter set.
	 */
	public LinearLayout.LayoutParams	mDefaultBannerLayoutParams;
	public LinearLayout					mLayoutListviewContainter;
	public MenuListAdapter				adapter;
	public TextView						mTxtHighLightTitle;
	public TextView						mTxtExpire;
	
	public BaseFragment					mBaseFragment;
	public AppsFragment					mAppsFragment;
	private ProgressDialog				pg;
	
	/**
	 * Horizontal offsets for the title list's slide animation; end_location keeps the list's
	 * current offset and becomes the start of the next move.
	 */
	public int[]						start_location		= new int[2];
	public int[]						end_location		= new int[2];
	/**
	 * Starts at 1 because index 0 is Search and index 1 is Home, so Home is selected at launch.
	 */
	public int							CURRENT_MENU_ID		= 1;
	public boolean						MENU_MOVING_DIRECTION	= true;
	/**
	 * CURRENT_MENU_ID_ACTIVE is true while a section is entered, meaning the title bar is shown
	 * and keys are forwarded. CURRENT_MENU_BANNER_ACTIVE is true after a D-pad down has focused
	 * the banner, so Enter runs its action.
	 */
	public boolean						CURRENT_MENU_ID_ACTIVE	= false;
	public boolean						CURRENT_MENU_BANNER_ACTIVE	= false;
	
	/**
	 * Every download is written to the same file name in the public Downloads folder, so each one
	 * replaces the last.
	 */
	private String						downloadFilename	= "app.apk";
	private File						DownloadFolder		= Environment
																.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	private File						downloadedAppFile;
	
	/**
	 * Hex colour string applied to menu titles by the adapter; GetTitleColore overwrites it, and
	 * getView ignores a value Color.parseColor rejects.
	 */
	public String TITLE_COLOUR = "#FFFFFF";
	
	public long mDownTime = 0;
	/**
	 * url and mPackage are written inside the Interlude tasks of onLaunchWeb and onLaunchApp and
	 * read in their completion callbacks.
	 */
	private String url = "";
	private String mPackage = "";
	private Thread clockThread;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		
	
		// The playlist fetch only writes Util static fields, so it can start before the views are
		// set up.
		new GetM3UPlaylist().execute();
		
		downloadedAppFile = new File(DownloadFolder, downloadFilename);

		// initAll assigns every view field, so it must run before the listeners below are attached
		// to those views.
		initAll();
		
		// A swipe counts only when horizontal movement beats vertical. Example: down at (100,50),
		// up at (300,70) gives dx=200, dy=20, which is a rightward swipe, and onMovingToRight
		// moves to the previous entry. Vertical swipes do nothing. Returning true consumes every
		// event, so the list never handles its own touches.
		mListViewTitle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
				        x1 = event.getX();
				        y1 = event.getY();
						break;
			 
					case MotionEvent.ACTION_UP:
						x2 = event.getX();
						y2 = event.getY();
							dx = x2-x1;
							dy = y2-y1;
					      // Use dx and dy to determine the direction.
							// 1. horizontal gesture
							if (Math.abs(dx) > Math.abs(dy)) {
								// 2. right or left
								if (dx > 0) {
									onMovingToRight();
								}
								else{
									//left
									onMovingToLeft();
								}
							}
						break;
				 
					default:
						break;
				}
				return true;
			}
		});
		// Tapping the highlighted title enters the section; tapping the title bar, shown only
		// while a section is active, leaves it.
		mTxtHighLightTitle.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				onActiveMenuItem();
			}
		});
		mLayoutTitle.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				onDeactiveMenuItem();
			}
		});
		mImgBannerBg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Checks the size first because mBannerActionList is filled asynchronously and can
				// be shorter than the menu.
				if (mBannerActionList.size() > CURRENT_MENU_ID)
				{
					onRunBanner(mBannerActionList.get(CURRENT_MENU_ID));
				}
			}
		});
	}
	
	/**
	 * Only key-up events act; key-down just records the press time. Both branches end in
	 * super.dispatchKeyEvent, so views still receive every key.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			mDownTime = event.getDownTime();
		}
		else if(event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) 
			{
				// The left key calls onMovingToRight, which lowers the index, so left moves toward
				// Search. Any banner focus is dropped.
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (!CURRENT_MENU_ID_ACTIVE) {
						onMovingToRight();
						CURRENT_MENU_BANNER_ACTIVE = false;
					}
					else
					{
						// While a section is active, the key is handed to the fragment for the
						// current entry's action code.
						int action = Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID));
						accessFragmentKeyPrecess(action, event);
					}
					break;
					
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (!CURRENT_MENU_ID_ACTIVE) {
						onMovingToLeft();
						CURRENT_MENU_BANNER_ACTIVE = false;
					}
					else
					{
						int action = Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID));
						accessFragmentKeyPrecess(action, event);
					}
					break;
					
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (!CURRENT_MENU_ID_ACTIVE) {
						// Down has four outcomes when no section is active. With no banner action
						// for this entry (list too short, or entry 0), it enters at once. A second
						// down while the banner is focused enters the section. The first down on a
						// visible banner focuses it with a slight zoom. With the banner hidden
						// (Search, Settings), it enters directly.
						if(mBannerActionList.size() <= CURRENT_MENU_ID || mBannerActionList.get(CURRENT_MENU_ID).equals(0))
						{
							onActiveMenuItem();
							CURRENT_MENU_BANNER_ACTIVE = false;
						}
						else if(CURRENT_MENU_BANNER_ACTIVE)
						{
							onActiveMenuItem();
							CURRENT_MENU_BANNER_ACTIVE = false;
						}
						else if(mImgBannerBg.getVisibility() == View.VISIBLE)
						{
							CURRENT_MENU_BANNER_ACTIVE = true;
							Utils.setZoomAnim(mImgBannerBg, 1.01f, 1.01f);
						}
						else
						{
							onActiveMenuItem();
							CURRENT_MENU_BANNER_ACTIVE = false;
						}
					}
					else
					{
						int action = Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID));
						accessFragmentKeyPrecess(action, event);
					}
					break;
					
				// Menu and up have no effect on the top bar and are only forwarded while a section
				// is active.
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_DPAD_UP:
					if (CURRENT_MENU_ID_ACTIVE) {
						int action = Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID));
						accessFragmentKeyPrecess(action, event);
					}
					break;
					
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (!CURRENT_MENU_ID_ACTIVE) {
						// With the banner focused, Enter clears the banner's click listener and
						// runs its action directly instead of entering the section.
						if (CURRENT_MENU_BANNER_ACTIVE) {
							mImgBannerBg.setOnClickListener(null);
							onRunBanner(mBannerActionList.get(CURRENT_MENU_ID));
						}
						else{
							onActiveMenuItem();
						}
					}
					else
					{
						int action = Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID));
						accessFragmentKeyPrecess(action, event);
					}
					break;
				default:
					break;
			}
		    return super.dispatchKeyEvent(event);
		}
	    return super.dispatchKeyEvent(event);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed()
	{
		// With nothing on the back stack, back leaves an active section, or walks toward Home:
		// from index 3 it goes to 2, then 1; from 0 it goes to 1. Only at Home does it clear the
		// cache flags, delete the cache and close the activity.
		if (getFragmentManager().getBackStackEntryCount() == 0)
		{
			if( CURRENT_MENU_ID_ACTIVE )
			{
				onDeactiveMenuItem();
			}
			else if(CURRENT_MENU_ID > 1)
			{
				onMovingToRight();
			}
			else if (CURRENT_MENU_ID==0)
			{
				onMovingToLeft();
			}
			else
			{
				Utils.KODI_CACHE = false;
				Utils.IPTV_CACHE = false;
				Utils.APPS_CACHE = false;
				Utils.GAME_CACHE = false;
				
				Utils.deleteCache(MainActivity.this);
				super.onBackPressed();
			}
		}
		else
		{
			// Entries on the back stack are detail screens; before popping, each listed fragment's
			// list container is shown again and its detail flag is cleared. The null checks cover
			// fragments whose views were never created.
			FragmentManager fm = getFragmentManager();
			if (mHomeFragment.mLayoutContainer != null)
			{
				mHomeFragment.mLayoutContainer.setVisibility(View.VISIBLE);
				mHomeFragment.IsDetailFragment = false;
			}
			if (mGamingFragment.mLayoutContainer != null)
			{
				mGamingFragment.mLayoutContainer.setVisibility(View.VISIBLE);
				mGamingFragment.IsDetailFragment = false;
			}
			if (mSettingsFragment.mLayoutContainer != null)
			{
				mSettingsFragment.mLayoutContainer.setVisibility(View.VISIBLE);
				mSettingsFragment.IsDetailFragment = false;
			}
			if (mSearchFragment.mLayoutContainer != null)
			{
				mSearchFragment.mLayoutContainer.setVisibility(View.VISIBLE);
				mSearchFragment.IsDetailFragment = false;
			}
			fm.popBackStack();
		}
	}
	
	@SuppressLint("NewApi")
	public void accessFragmentKeyPrecess(int action, KeyEvent event)
	{
		// Unknown action codes are dropped without forwarding.
		switch (action) 
		{
			case ACTION_SERACH:
				mSearchFragment.dispatchKeyEvent(event);
				break;
			case ACTION_HOME:
				mHomeFragment.dispatchKeyEvent(event);
				break;
			case ACTION_KODI:
				mKodiFragment.dispatchKeyEvent(event);
				break;
			case ACTION_IPTV:
				mIPTVFragment.dispatchKeyEvent(event);
				break;
			case ACTION_GAMING:
				mGamingFragment.dispatchKeyEvent(event);
				break;
			case ACTION_SETTINGS:
				mSettingsFragment.dispatchKeyEvent(event);
				break;
			case ACTION_APPS:
				mAppsFragment.dispatchKeyEvent(event);
				break;
		}
	}
	
	
	@SuppressLint("NewApi")
	public void onMovingToRight()
	{
		// Ignored while a section is active. At index 0 the index stays put, but the slide
		// animation and refresh still run.
		if (!CURRENT_MENU_ID_ACTIVE) {
			direction = "right";
			if (CURRENT_MENU_ID > 0)
			{
				CURRENT_MENU_ID--;
				if (CURRENT_MENU_ID == 0)
				{
					MENU_MOVING_DIRECTION = true;
				}
			}
			// The previous end offset becomes the start, and the new end is the negated value
			// Utils.getItemWidthOfListView returns for the new index, so the list slides to line
			// up with that entry.
			start_location = end_location;
			end_location = new int[2];
			end_location[0] = -Utils.getItemWidthOfListView(mListViewTitle,
					CURRENT_MENU_ID);
			end_location[1] = 0;
			Utils.setMoveAnim(start_location, end_location, mListViewTitle);
			
			Utils.autoSetWidthOfListView(mListViewTitle);
			// Fragment and banner switch after the animation duration. The runnable reads
			// CURRENT_MENU_ID when it runs, so quick repeated moves all land on the latest index.
			// The size check covers an action list that is still loading.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					adapter.notifyDataSetChanged();
					if (mListMenuAction.size() > CURRENT_MENU_ID)
					{
						runSelectedBanner(Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID)));
						runSelectedFragment(Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID)));
					}
				}
			}, Utils.AnimationDuration);
		}
	}
	
	@SuppressLint("NewApi")
	public void onMovingToLeft()
	{
		if (!CURRENT_MENU_ID_ACTIVE) {
			direction = "left";
			// Stops at the last index; with an empty menu, size minus one is -1 and the index
			// never advances.
			if (CURRENT_MENU_ID < (mListMenu.size() - 1))
			{
				CURRENT_MENU_ID++;
				if (CURRENT_MENU_ID == (mListMenu.size() - 1))
				{
					MENU_MOVING_DIRECTION = false;
				}
			}
			start_location = end_location;
			end_location = new int[2];
			end_location[0] = -Utils.getItemWidthOfListView(mListViewTitle,
					CURRENT_MENU_ID);
			end_location[1] = 0;
			Utils.setMoveAnim(start_location, end_location, mListViewTitle);
			Utils.autoSetWidthOfListView(mListViewTitle);
			
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					adapter.notifyDataSetChanged();
					if (mListMenuAction.size() > CURRENT_MENU_ID)
					{
						runSelectedBanner(Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID)));
						runSelectedFragment(Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID)));
					}
				}
			}, Utils.AnimationDuration);
		}
	}
	
	@SuppressLint("NewApi")
	public void onActiveMenuItem()
	{
		// The banner fades out and fill-after keeps it transparent. The section state changes only
		// in onAnimationEnd, so CURRENT_MENU_ID_ACTIVE stays false during the fade.
		AlphaAnimation animateAlpha = new AlphaAnimation(1.0f, 0.0f);
		animateAlpha.setDuration(Utils.AnimationDuration);
		animateAlpha.setFillAfter(true);
		animateAlpha.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation){}
			@SuppressLint("NewApi")
			@Override
			public void onAnimationEnd(Animation animation)
			{
				mLayoutBanner.setVisibility(View.GONE);
				mLayoutTitle.setVisibility(View.VISIBLE);
				mLayoutTime.setVisibility(View.GONE);
				mTxtTitle.setText((String) adapter.getItem(CURRENT_MENU_ID));
				
				// The IPTV entry gets an expiry suffix when Util.IPTV_ACCESS_DURATION is
				// non-empty; every other section hides the suffix.
				if (mListMenuAction.get(CURRENT_MENU_ID).equals(String.valueOf(ACTION_IPTV))) 
				{
					if (!Util.IPTV_ACCESS_DURATION.isEmpty()) 
					{
						mTxtTitle.setText((String) adapter.getItem(CURRENT_MENU_ID));
						mTxtExpire.setText(" - expires (" + Util.IPTV_ACCESS_DURATION + ")");
						mTxtExpire.setVisibility(View.VISIBLE);
					}
				}
				else {
					mTxtExpire.setText("");
					mTxtExpire.setVisibility(View.GONE);
				}
				
				CURRENT_MENU_ID_ACTIVE = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation){}
		});
		
		// When the banner image is already gone (Search, Settings), there is nothing to fade, so
		// the same state change happens at once.
		if (mImgBannerBg.getVisibility() == View.GONE)
		{
			mLayoutBanner.setVisibility(View.GONE);
			mLayoutTitle.setVisibility(View.VISIBLE);
			mLayoutTime.setVisibility(View.GONE);
			mTxtTitle.setText((String) adapter.getItem(CURRENT_MENU_ID));
			
			if (mListMenuAction.get(CURRENT_MENU_ID).equals(String.valueOf(ACTION_IPTV))) 
			{
				if (!Util.IPTV_ACCESS_DURATION.isEmpty()) 
				{
					mTxtTitle.setText((String) adapter.getItem(CURRENT_MENU_ID));
					mTxtExpire.setText(" - expires (" + Util.IPTV_ACCESS_DURATION + ")");
					mTxtExpire.setVisibility(View.VISIBLE);
				}
			}
			else {
				mTxtExpire.setText("");
				mTxtExpire.setVisibility(View.GONE);
			}
			
			CURRENT_MENU_ID_ACTIVE = true;
		}
		else
		{
			mImgBannerBg.startAnimation(animateAlpha);
		}
	}
	
	public void onDeactiveMenuItem()
	{
		mLayoutBanner.setVisibility(View.VISIBLE);
		mLayoutTitle.setVisibility(View.GONE);
		mLayoutTime.setVisibility(View.VISIBLE);
		// The flag is cleared before the fade-in starts, so menu navigation works again
		// immediately.
		CURRENT_MENU_ID_ACTIVE = false;
		AlphaAnimation animateAlpha = new AlphaAnimation(0.0f, 1.0f);
		animateAlpha.setDuration(Utils.AnimationDuration);
		animateAlpha.setFillAfter(true);
		mImgBannerBg.startAnimation(animateAlpha);
	}
	
	@SuppressLint("NewApi")
	public void initAll()
	{
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		// Screen size is stored in Utils statics; every size computation here and in the adapter
		// derives from DEVICE_HEIGHT.
		Utils.DEVICE_WIDTH = metrics.widthPixels;
		Utils.DEVICE_HEIGHT = metrics.heightPixels;
		
		mImgBannerBg = (ImageView) findViewById(R.id.imageview_banner_background);
		mImgBg = (ImageView) findViewById(R.id.imageview_bg);
		
		mLayoutBanner = (RelativeLayout) findViewById(R.id.relative_layout_banner);
		
		mLayoutContainer = (FrameLayout) findViewById(R.id.frame_layout_container);
		mLayoutTitle = (RelativeLayout) findViewById(R.id.relative_layout_title);
		mLayoutTime = (LinearLayout) findViewById(R.id.linearlayout_time);
		mTxtTitle = (TextView) findViewById(R.id.textview_title);
		
		mTxtTime = (TextView) findViewById(R.id.textview_time);
		mTxtDate = (TextView) findViewById(R.id.textview_date);
		mListViewTitle = (HorizontalListView) findViewById(R.id.listview_banner_title);
		mTxtHighLightTitle = (TextView) findViewById(R.id.textview_highlight_title);
		mLayoutListviewContainter = (LinearLayout) findViewById(R.id.layout_listview_banner_title);
		mTxtExpire = (TextView) findViewById(R.id.textview_expire);
		
		mDefaultBannerLayoutParams = (LinearLayout.LayoutParams) mLayoutBanner
				.getLayoutParams();
		
		Utils.BANNER_HEIGHT = Utils.getViewSizes(mLayoutBanner)[1];
		
		// On a 1080 px tall screen, the menu bar and clock are 1080/13=83 px high, date text is 24
		// px, time 33 px, titles 46 px and the expiry text 36 px.
		mLayoutListviewContainter.getLayoutParams().height = Utils.DEVICE_HEIGHT / 13;
		mLayoutListviewContainter.requestLayout();
		
		mLayoutTime.getLayoutParams().height = Utils.DEVICE_HEIGHT / 13;
		mLayoutTime.requestLayout();
		
		mTxtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Utils.DEVICE_HEIGHT / 45);
		mTxtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Utils.DEVICE_HEIGHT / 32);
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgBannerBg
				.getLayoutParams();
		
		// The banner image is pushed down by the menu bar height so it starts below the bar.
		params.topMargin = Utils.DEVICE_HEIGHT / 13;
		mTxtHighLightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Utils.DEVICE_HEIGHT / 23);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Utils.DEVICE_HEIGHT / 23);
		mTxtExpire.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Utils.DEVICE_HEIGHT / 30);
		
		// Devices that Utils.isLargeThanTablet rejects get larger proportions: on 1080 px the bar
		// is 90 px, date 31 px, time 51 px, titles 63 px and expiry 54 px.
		if (!Utils.isLargeThanTablet(MainActivity.this))
		{
			mLayoutListviewContainter.getLayoutParams().height = Utils.DEVICE_HEIGHT / 12;
			mLayoutListviewContainter.requestLayout();
			
			mLayoutTime.getLayoutParams().height = Utils.DEVICE_HEIGHT / 12;
			mLayoutTime.requestLayout();
			
			mTxtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Utils.DEVICE_HEIGHT / 34);
			mTxtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Utils.DEVICE_HEIGHT / 21);
			
			// Reads the image's layout params again, so the larger top margin matches the taller
			// bar.
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mImgBannerBg
					.getLayoutParams();
			
			params1.topMargin = Utils.DEVICE_HEIGHT / 12;
			mTxtHighLightTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Utils.DEVICE_HEIGHT / 17);
			mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Utils.DEVICE_HEIGHT / 17);
			mTxtExpire.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Utils.DEVICE_HEIGHT / 20);
		}
		
		// Single progress dialog shared by every DownloadApp run.
		pg = new ProgressDialog(this);
		
		Picasso.with(this)
				.load(Constants.BASE_URL + "bg.png")
				.into(mImgBg);
		
		// Runs until onDestroy interrupts it.
		clockThread = new Thread(new ClockRunner());
		clockThread.start();
		
		mBaseFragment = new BaseFragment();
		mAppsFragment = new AppsFragment();
		mGamingFragment = new GamingFragment();
		mHomeFragment = new HomeFragment();
		mIPTVFragment = new IPTVFragment();
		mKodiFragment = new KodiBuildsFragment();
		mSettingsFragment = new SettingsFragment();
		mSearchFragment = new SearchFragment();
		
		// Cache flags start cleared so sections load their data fresh.
		Utils.KODI_CACHE = false;
		Utils.IPTV_CACHE = false;
		Utils.APPS_CACHE = false;
		Utils.GAME_CACHE = false;
		
		mBannerActionList = new ArrayList<Integer>();
		mListMenuAction = new ArrayList<String>();
		
		// Search and Home are seeded as indices 0 and 1 in both lists. The remote entries are
		// appended after them, and Settings is appended last by GetStringList.
		mListMenuAction.add(String.valueOf(ACTION_SERACH));
		mListMenuAction.add(String.valueOf(ACTION_HOME));
		
    if (mListMenuAction.size() == 2) {
			Utils.deleteCache(MainActivity.this);
			// The action list loads without a spinner or adapter. The title list below gets both,
			// and its completion refreshes the menu, sizes the clock and starts CheckMessage. The
			// two tasks can finish in either order.
			new GetStringList("Menu Action", mListMenuAction, "menu/action.txt", false, MainActivity.this, null).execute();
    }
		
		new GetTitleColore("title_colore", "font.txt", false, MainActivity.this).execute();
		
		new GetAdultPinCode().execute();
		
		mListMenu = new ArrayList<String>();
		adapter = new MenuListAdapter(MainActivity.this, mListMenu);
		mListViewTitle.setAdapter(adapter);
		mListMenu.add("Search");
		mListMenu.add("Home");
		
		if (mListMenu.size() == 2) {
			new GetStringList("Menu Title", mListMenu, "menu/title.txt", true, MainActivity.this, adapter).execute();
		}
		
		new SetOnlineDate().execute();
		
		// Shows Home, since index 1 holds action 0 at this point.
		runSelectedFragment(Integer.parseInt(mListMenuAction
				.get(CURRENT_MENU_ID)));
		runSelectedBanner(Integer.parseInt(mListMenuAction
				.get(CURRENT_MENU_ID)));
	}
	
	/**
	 * Replaces the container without adding to the back stack. commitAllowingStateLoss lets this
	 * run from delayed handlers even after state has been saved.
	 */
	public void onTransformFragment(Fragment fragment)
	{
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ft.replace(R.id.frame_layout_container, fragment);
		
		ft.commitAllowingStateLoss();
	}
	
	
	// Start Fragment items
	
	public void onHome()
	{
		onTransformFragment(mHomeFragment);
	}
	
	public void onApps()
	{
		onTransformFragment(mAppsFragment);
	}
	
	public void onGaming()
	{
		onTransformFragment(mGamingFragment);
	}
	
	public void onIPTV()
	{
		onTransformFragment(mIPTVFragment);
		
		// Passes the title of the entry whose action is IPTV; if several match, the last one wins.
		for (int i = 0; i < mListMenuAction.size(); i++) 
		{
			if (mListMenuAction.get(i).equals(String.valueOf(ACTION_IPTV))) 
			{
				if (mListMenu.size() > i) 
				{
					mIPTVFragment.mTxtMenuTitle = mListMenu.get(i);
				}
			}
		}
	}
	
	public void onKodiBuilds()
	{
		onTransformFragment(mKodiFragment);
	}
	
	public void onSearch()
	{
		// Search and Settings shrink the banner row to the menu bar height and hide the image.
		// runSelectedFragment restores both before the next switch.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = mLayoutListviewContainter.getLayoutParams().height;
		mLayoutBanner.setLayoutParams(params);
		
		mImgBannerBg.setVisibility(View.GONE);
		onTransformFragment(mSearchFragment);
	}
	
	public void onSettings()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.height = mLayoutListviewContainter.getLayoutParams().height;
		mLayoutBanner.setLayoutParams(params);
		
		mImgBannerBg.setVisibility(View.GONE);
		onTransformFragment(mSettingsFragment);
	}
	
	public void onHomeBanner()
	{
		// Each section's banner is BASE_URL plus the section folder plus banner/image.png, loaded
		// into the same image view.
		Picasso.with(this)
				.load(Constants.BASE_URL + "home/banner/image.png")
				.into(mImgBannerBg);
	}
	
	public void onAppsBanner()
	{
		Picasso.with(this)
				.load(Constants.BASE_URL + "apps/banner/image.png")
				.into(mImgBannerBg);
	}
	
	public void onGamingBanner()
	{
		Picasso.with(this)
				.load(Constants.BASE_URL + "gaming/banner/image.png")
				.into(mImgBannerBg);
	}
	
	public void onIPTVBanner()
	{
		Picasso.with(this)
				.load(Constants.BASE_URL + "iptv/banner/image.png")
				.into(mImgBannerBg);
	}
	
	public void onKodiBuildsBanner()
	{
		Picasso.with(this)
				.load(Constants.BASE_URL + "kodi/banner/image.png")
				.into(mImgBannerBg);
	}
	
	public void onSettingsBanner()
	{
		Picasso.with(this)
				.load(Constants.BASE_URL + "settings/banner/image.png")
				.into(mImgBannerBg);
	}
	
	public void onSearchBanner()
	{
		Picasso.with(this)
				.load(Constants.BASE_URL + "search/banner/image.png")
				.into(mImgBannerBg);
	}
	
	public void runSelectedFragment(int mFragmentID)
	{
		// Resets the banner to its default look first, since onSearch and onSettings change it.
		// Any unknown code falls back to Home.
		mImgBannerBg.setVisibility(View.VISIBLE);
		mLayoutBanner.setLayoutParams(mDefaultBannerLayoutParams);
		switch (mFragmentID)
		{
			case ACTION_SERACH:
				onSearch();
				break;
			case ACTION_HOME:
				onHome();
				break;
			case ACTION_APPS:
				onApps();
				break;
			case ACTION_GAMING:
				onGaming();
				break;
			case ACTION_IPTV:
				onIPTV();
				break;
			case ACTION_KODI:
				onKodiBuilds();
				break;
			case ACTION_SETTINGS:
				onSettings();
				break;
			default:
				onHome();
				break;
		}
	}
	
	public void runSelectedBanner(int action)
	{
		// Unknown codes load nothing and leave the previous banner image in place.
		switch (action)
		{
			case ACTION_SERACH:
				onSearchBanner();
				break;
			case ACTION_HOME:
				onHomeBanner();
				break;
			case ACTION_APPS:
				onAppsBanner();
				break;
			case ACTION_GAMING:
				onGamingBanner();
				break;
			case ACTION_IPTV:
				onIPTVBanner();
				break;
			case ACTION_KODI:
				onKodiBuildsBanner();
				break;
			case ACTION_SETTINGS:
				onSettingsBanner();
				break;
			default:
				break;
		}
	}
	
	private void onRunBanner(int action)
	{
		// Banner codes: 0 does nothing, 1 opens payment, 2 launches or downloads an app, 3 opens a
		// web page; anything else is ignored.
		switch (action)
		{
			case 0:
				break;
			case 1:
				onIPTVPayment();
				break;
			case 2:
				onLaunchApp();
				break;
			case 3:
				onLaunchWeb();
				break;
		}
	}
	
	private void onIPTVPayment()
	{
		FragmentManager manager = getFragmentManager();
		
		// Removes any dialog already attached under this tag so only one payment dialog exists.
		Fragment paymentFragment = manager.findFragmentByTag("IPTV_Payment");
		if (paymentFragment != null) {
			manager.beginTransaction().remove(paymentFragment).commit();
		}
		
		paymentFragment = new IPTV_PaymentFragment();
		// Gives the dialog the IPTV entry's menu title, using the same last-match rule as onIPTV.
		for (int i = 0; i < mListMenuAction.size(); i++) 
		{
			if (mListMenuAction.get(i).equals(String.valueOf(ACTION_IPTV))) 
			{
				if (mListMenu.size() > i) 
				{
					((IPTV_PaymentFragment) paymentFragment).mTxtMenuTitle = mListMenu.get(i);
				}
			}
		}
		
		((IPTV_PaymentFragment) paymentFragment).show(manager, "IPTV_Payment");
	}
	
	private void onLaunchWeb()
	{
		Interlude loading = new Interlude(this, new Task(false) {

			@Override
			public void execute() {
				
				// Reads the section's web.txt. Search, Settings and any other code leave url as it
				// was from the previous launch.
				switch (Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID)))
				{
					case ACTION_HOME:
						url = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "home/banner/web.txt");
						break;
					case ACTION_KODI:
						url = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "kodi/banner/web.txt");
						break;
					case ACTION_IPTV:
						url = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "iptv/banner/web.txt");
						break;
					case ACTION_GAMING:
						url = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "gaming/banner/web.txt");
						break;
					case ACTION_APPS:
						url = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "apps/banner/web.txt");
						break;
				}
				
			}
		});
		
		loading.setCallback(new Interlude.Callback() {
			 
			@Override
			public void onCompleted() {
				if ( ! (url.contains("http://") || url.contains("https://")) )
				{
					url = "http://" + url;
				}
				
				WebActivity.loadUrl = url;
				Intent intent = new Intent(MainActivity.this,
						WebActivity.class);
				
				startActivity(intent);
			}
		});

		loading.excute();
		
	}
	
	private void onLaunchApp()
	{
		Interlude loading = new Interlude(this, new Task(false) {
			
			@Override
			public void execute() {
				
				// Fetches both the download address and the package name for the section; codes
				// outside the listed five leave both unchanged.
				switch (Integer.parseInt(mListMenuAction.get(CURRENT_MENU_ID)))
				{
					case ACTION_HOME:
						url = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "home/banner/url.txt");
						mPackage = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "home/banner/package.txt");
						break;
					case ACTION_KODI:
						url = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "kodi/banner/url.txt");
						mPackage = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "kodi/banner/package.txt");
						break;
					case ACTION_IPTV:
						url = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "iptv/banner/url.txt");
						mPackage = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "iptv/banner/package.txt");
						break;
					case ACTION_GAMING:
						url = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "gaming/banner/url.txt");
						mPackage = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "gaming/banner/package.txt");
						break;
					case ACTION_APPS:
						url = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "apps/banner/url.txt");
						mPackage = com.valsavel.streamgenie.utils.kodi.Util.GetValueFromURL(Constants.BASE_URL + "apps/banner/package.txt");
						break;
				}
			}
		});
		
		loading.setCallback(new Interlude.Callback() {
			 
			@Override
			public void onCompleted() {
				if ( ! (url.contains("http://") || url.contains("https://")) )
				{
					url = "http://" + url;
				}
				
				// An installed package is launched with request code 1, which onActivityResult
				// ignores. Otherwise the user must pass a download prompt and then a disclaimer
				// before DownloadApp starts.
				if (Utils.isPackageInstalled(mPackage, MainActivity.this)) 
				{
					startActivityForResult(getPackageManager().getLaunchIntentForPackage(mPackage), 1);
				}
				else 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setMessage("Would you like to download it now?");
		            
					builder.setPositiveButton("Download", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog,
								int which)
						{
							dialog.dismiss();
							
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setMessage("General disclaimer: By downloading or using you are agreeing that the author takes no responsibility for the content or reliability of any of the addons included. The author does not host, distribute or have any control over any of the content that may be provided by any addon. It is the users responsibility to ensure the legality of use within their country.");

							builder.setPositiveButton("I AGREE", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									dialog.dismiss();
									new DownloadApp().execute(url);
								}
							}).show();
						}
					});
	        
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
						}
					}).show();
				}
			}
		});
		
		loading.excute();
	}
	
	public void updateClock()
	{
		// Runs on the UI thread because ClockRunner calls it from a background thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					Date now = new Date();
					int date = now.getDate();
					int month = now.getMonth();
					// Example output: time "14:05", date "Monday, Mar 5", with the weekday always
					// in US English and the month abbreviation in the device locale. Any exception
					// is swallowed and leaves the old text.
					DateFormat formatter = new SimpleDateFormat(
							"HH:mm");
					String curTime = formatter.format(now);
					SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE",
							Locale.US);
					String asWeek = dayFormat.format(now);
					SimpleDateFormat dateFormat = new SimpleDateFormat("MMM",
							Locale.getDefault());
					String curDate = asWeek + ", " + dateFormat.format(now) + " " + date;
					mTxtTime.setText(curTime);
					mTxtDate.setText(curDate);

				}
				catch (Exception e)
				{}
			}
		});
	}
	
	class ClockRunner
		implements Runnable
	{
		@Override
		public void run()
		{
			// Thread.sleep clears the interrupt flag when it throws, so the catch sets it again;
			// otherwise the loop would never see the interrupt from onDestroy.
			while (!Thread.currentThread().isInterrupted())
			{
				try
				{
					updateClock();
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
				catch (Exception e)
				{}
			}
		}
	}
	
	@Override
	public void onSuccessPayment()
	{
		// A new instance replaces the field, so key forwarding and onActivityResult both reach the
		// fragment now on screen.
		mIPTVFragment = new IPTVFragment();
		onTransformFragment(mIPTVFragment);
	}
	
	@Override
	public void onDestroy()
	{
		// Stops the PayPal service and ends the clock loop before the activity goes away.
		stopService(new Intent(this, PayPalService.class));
		clockThread.interrupt();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(
		int requestCode,
		int resultCode,
		Intent data)
	{
		// Only request code 100 is forwarded, to the IPTV fragment; all other results are dropped.
		if (requestCode == 100)
		{
			if(mIPTVFragment != null)
			{
				mIPTVFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Adapter over mListMenu for the horizontal title list; each row shows either a text title or,
	 * for the Search action, an icon only.
	 */
	public class MenuListAdapter
		extends BaseAdapter
	{
		public ArrayList<String>	mList;
		private Activity			activity;
		
		public MenuListAdapter(
			Activity context,
			ArrayList<String> list)
		{
			mList = list;
			activity = context;
		}
		
		@Override
		public View getView(
			int position,
			View convertView,
			ViewGroup parent)
		{
			// View-holder pattern: a recycled view keeps its looked-up children in the tag, so
			// findViewById runs only for newly inflated rows.
			View v = convertView;
			ContentViewHolder holder;
			if (v == null)
			{
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.banner_menu_list_item, null);
				holder = new ContentViewHolder();
				holder.title = (TextView) v
						.findViewById(R.id.textview_banner_menu_list_item_title);
				holder.mIcon = (ImageView) v.findViewById(R.id.imageview_banner_menu_list_item_title);
				v.setTag(holder);
			}
			else
			{
				holder = (ContentViewHolder) v.getTag();
			}
			
			String title = (String) getItem(position);
			holder.title.setText(title);

			// On 1080 px, text and icon height are 46 px and icon width is 46 + 2160/50 = 46 + 43
			// = 89 px; smaller devices get 63 px and 106 px.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Utils.DEVICE_HEIGHT / 23);
			holder.mIcon.getLayoutParams().height = Utils.DEVICE_HEIGHT / 23;
			holder.mIcon.getLayoutParams().width = Utils.DEVICE_HEIGHT / 23
					+ Utils.DEVICE_HEIGHT * 2 / 50;

			if (!Utils.isLargeThanTablet(MainActivity.this))
			{
				holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						Utils.DEVICE_HEIGHT / 17);
				holder.mIcon.getLayoutParams().height = Utils.DEVICE_HEIGHT / 17;
				holder.mIcon.getLayoutParams().width = Utils.DEVICE_HEIGHT / 17
						+ Utils.DEVICE_HEIGHT * 2 / 50;
			}
			
			holder.mIcon.requestLayout();
			
			// Horizontal padding is DEVICE_HEIGHT/50, which is 21 px on a 1080 px screen; the icon
			// reuses the title's vertical padding.
			holder.title.setPadding(Utils.DEVICE_HEIGHT / 50,
					holder.title.getPaddingTop(), Utils.DEVICE_HEIGHT / 50,
					holder.title.getPaddingBottom());
			
			holder.mIcon.setPadding(Utils.DEVICE_HEIGHT / 50,
					holder.title.getPaddingTop(), Utils.DEVICE_HEIGHT / 50,
					holder.title.getPaddingBottom());
			try{
				// The remote colour is applied first, then the selected row overrides it with the
				// highlight colour.
				holder.title.setTextColor(Color.parseColor(TITLE_COLOUR));
			}catch(Exception e){}

			if (position == CURRENT_MENU_ID) {
				holder.title.setTextColor(getResources().getColor(
						R.color.colorMenuHighLight));
				holder.mIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_search_active));
			}
			else {
				holder.mIcon.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_seach_normal));
			}
			// The catch covers an action list that is shorter than the title list or holds a
			// non-numeric entry; such rows keep their previous visibility.
			try {
				if (Integer.parseInt(mListMenuAction.get(position)) == ACTION_SERACH) 
				{
					holder.title.setVisibility(View.GONE);
					holder.mIcon.setVisibility(View.VISIBLE);
				}
				else {
					holder.title.setVisibility(View.VISIBLE);
					holder.mIcon.setVisibility(View.GONE);
				}
			} catch (Exception e) {}

			return v;
		}
		
		@Override
		public int getCount()
		{
			// A null list shows as an empty menu.
			return mList == null ? 0 : mList.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		public class ContentViewHolder
		{
			public TextView		title;
			public ImageView	mIcon;
		}
	}
	
	public class GetM3UPlaylist
	extends AsyncTask<String, Void, String>
	{
		String client = "";
		
		public GetM3UPlaylist()
		{
			// The client name sent to the server is BASE_FOLDER, except that one folder name is
			// mapped to a different client value.
			client = Constants.BASE_FOLDER;
			if (Constants.BASE_FOLDER.equals("appy"))
			{
				client = "FissNew";
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			// On an IOException the empty string is returned, and it still becomes the playlist
			// URL.
			String strRes = "";
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.mediahost.example/DeviceID/DeviceIDStreamgenieV5/getM3UPlaylist.php");
			BasicNameValuePair clientNameValuePair = new BasicNameValuePair("Client", client);
			
			try
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(clientNameValuePair);
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				HttpResponse response = httpclient.execute(httppost);
				
				strRes = EntityUtils.toString(response.getEntity());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			return strRes;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			Util.PLAYLIST_URL = result;
			
			// The playlist URL carries the IPTV credentials as query parameters
			if (result.contains("username=") && result.contains("&password") && result.contains("&type"))
			{
				// Credentials are cut out by position. For a query
				// "...?username=abc&password=xyz&type=m3u", "username=" is 9 characters, so the
				// username is abc and the password is xyz. The server URL is scheme plus authority
				// plus "/", and the channel-guide URL adds xmltv.php with the same credentials.
				String username = result.substring(result.indexOf("username=") + 9, result.indexOf("&password"));
				Util.IPTV_USERNAME = username;
				String password = result.substring(result.indexOf("password=") + 9, result.indexOf("&type"));
				Util.IPTV_PASSWORD = password;
				Util.IPTV_SERVER_URL = Uri.parse(result).getScheme() + "://" + Uri.parse(result).getEncodedAuthority() + "/";
				Util.IPTV_MASTER_CHANNEL_URL = Util.IPTV_SERVER_URL + "xmltv.php?username=" + username + "&password=" + password;
			}
		}
	}
	
	public class DownloadApp
		extends AsyncTask<String, String, String>
	{
		boolean	success;
		
		/**
		 * Shows the progress dialog as soon as the task is constructed, before execute is called.
		 */
		private DownloadApp()
		{
			pg.setMessage("Downloading... ");
			pg.setCancelable(false);
			pg.show();
			success = false;
		}
		
		@Override
		protected String doInBackground(String... params)
		{
			// Create a new HTTP URL connection
			HttpURLConnection conn = null;
			InputStream is = null;
			OutputStream os = null;
			try
			{
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				
				// A non-200 response returns the status as text with success still false, so
				// onPostExecute reports failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					return "Server returned HTTP "
							+ conn.getResponseCode() + " "
							+ conn.getResponseMessage();
				}
				
				int fileLength = conn.getContentLength();
				is = conn.getInputStream();
				os = new FileOutputStream(downloadedAppFile);

				// Copies in 4096-byte chunks. Percent is total*100/fileLength, computed in long so
				// large files don't overflow: 250,000 of 1,000,000 bytes gives 25. An unknown
				// length (-1) shows no percent.
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = is.read(data)) != -1)
				{
					total += count;
					if (fileLength > 0)
					{
						onProgressUpdate((int) (total * 100 / fileLength));
					}
					else
					{
						onProgressUpdate(0);
						Log.d("Media Player: ",
								"Downloading without knowing file size");
					}
					os.write(data, 0, count);
				}
				// success is set only after the last chunk is written, so any exception in the
				// copy leaves it false.
				success = true;
				os.close();
				is.close();
				return "ok";
			}
			catch (Exception e)
			{
				try
				{
					if (os != null)
						os.close();
					if (is != null)
						is.close();
				}
				catch (Exception e2)
				{
					return e2.getMessage();
				}
				
				// On failure both streams are closed and the exception message is returned; the
				// finally block still disconnects.
				return e.getMessage();
			}
			finally
			{
				if (conn != null)
					conn.disconnect();
			}
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			pg.dismiss();
			
			// On success the file is opened with the package-archive MIME type so the system
			// installer handles it.
			if (success)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(downloadedAppFile),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else
			{
				Utils.Toast(MainActivity.this, "Download failed");
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Create the storage directory if it does not exist
			downloadedAppFile.mkdirs();
			
			// Removes whatever is at the target path so the new download starts from an empty
			// file.
			if (downloadedAppFile.exists())
			{
				downloadedAppFile.delete();
			}
		}
		
		/**
		 * Not AsyncTask's own progress callback but an int overload called directly from
		 * doInBackground, so it posts to the UI thread itself; 0 shows the message without a
		 * percent.
		 */
		protected void onProgressUpdate(final int i)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (i == 0)
					{
						pg.setMessage("Downloading... ");
					}
					else
					{
						pg.setMessage("Downloading... " + i + "%");
					}
				}
			});
		}
	}
	
	private class SetOnlineDate
		extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... arg)
		{
			String result = "";
			
			HttpClient httpclient = new DefaultHttpClient();
			
			try
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Reports the device identifiers and the local time as yyyy-MM-dd HH:mm:ss; the
				// response and any IOException are ignored.
				params.add(new BasicNameValuePair("DeviceID", Utils.DeviceID));
				params.add(new BasicNameValuePair("MacAddress", Utils.MacAddress));
				params.add(new BasicNameValuePair("OnlineDate", getDateTime()));
				
				String url = "http://www.mediahost.example/DeviceID/DeviceIDStreamgenieV5/setLastOnline.php";
				
				HttpPost httppost = new HttpPost(url);
				
				httppost.setEntity(new UrlEncodedFormEntity(params));
				
				HttpResponse response = httpclient.execute(httppost);
				
				result = EntityUtils.toString(response.getEntity());
			}
			catch (IOException e)
			{
				
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{}
		
		@SuppressLint("SimpleDateFormat")
		private String getDateTime()
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = new Date();
			return dateFormat.format(date);
		}
	}
	
	private class CheckMessage
	extends AsyncTask<String, String, String>
	{
		boolean success;
		String message = "";

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg)
		{
			HttpClient httpclient = new DefaultHttpClient();

			try
			{
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("DeviceID", Utils.DeviceID));
				params.add(new BasicNameValuePair("MacAddress", Utils.MacAddress));
				
				String url = "http://www.mediahost.example/DeviceID/DeviceIDStreamgenieV5/checkMessage.php";

				HttpPost httppost = new HttpPost(url);
				
				httppost.setEntity(new UrlEncodedFormEntity(params));

				HttpResponse response = httpclient.execute(httppost);
				
				String result = EntityUtils.toString(response.getEntity());

				// Only a response of exactly "1" fetches message.txt. Its non-empty lines are
				// joined without separators, so "Hello" and "World" become "HelloWorld".
				if(result.equals("1"))
				{
					try (BufferedReader in = new BufferedReader(new InputStreamReader(
								new URL(Constants.BASE_URL + "message.txt").openStream())))
					{
						String line;
						
						while ((line = in.readLine()) != null)
						{
							if (!line.isEmpty()) 
							{
								message = message + line;
							}
						}
						
						success = true;
					}
					catch (MalformedURLException e)
					{
						e.printStackTrace();
					}
					catch (IOException ioException)
					{
						ioException.printStackTrace();
					}
				}
			}
			catch (IOException e)
			{

			}
			
			return message;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Shows the message in a dialog that can't be cancelled by touching outside; its
			// single button is labelled Cancel and just dismisses it.
			if (!message.isEmpty()) 
			{
				new AlertDialog.Builder(MainActivity.this)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton("Cancel", new DialogInterface.OnClickListener() 
				{		
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
			}
		}
	}
	
	/**
	 * Reads a remote text file into a shared menu list. Lines are collected in the background and
	 * appended in onPostExecute, so the shared lists change only on the UI thread.
	 */
	public class GetStringList
	extends AsyncTask<String, String, String>
	{
		ArrayList<String>	mList;
		ArrayList<String>	mLines				= new ArrayList<String>();
		String				url;
		String name;
		boolean isShowSpinner;
		boolean				isNotFindLocalFile	= false;
		boolean				success				= false;
		Context				mContext;
		BaseAdapter			adapter;
		WaitDialog			mSpinner;
		
		public GetStringList(
				String name,
			ArrayList<String> list,
			String url,
			boolean isShowSpinner,
			Context ctx,
			BaseAdapter adapter)
		{
			mList = list;
			this.url = url;
			this.name = name;
			this.isShowSpinner = isShowSpinner;
			mContext = ctx;
			this.adapter = adapter;
			
			mSpinner = new WaitDialog(mContext);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			if(isShowSpinner){
				mSpinner.show();
			}
		}
		
		@Override
		protected String doInBackground(String... arg)
		{
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
						new URL(Constants.BASE_URL + url).openStream())))
			{
				String line;
				
				while ((line = in.readLine()) != null)
				{
 		   			if(!line.isEmpty())
 		   			{
 		   				mLines.add(line);
 		   			}
				}
				
				success = true;
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				Log.d("GetStringList", "Url malformed");
			}
			catch (IOException ioException)
			{
				ioException.printStackTrace();
				Log.d("GetStringList", "IO Exception");
				isNotFindLocalFile = true;
			}
			
			return "ok";
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// Lines are appended after the seeded entries. Example: an action file of "1","2","5"
			// turns ["10","0"] into ["10","0","1","2","5","4"] once Settings is added.
			mList.addAll(mLines);
			
			if (isShowSpinner) {
				mSpinner.dismiss();
			}
			
			if (success) 
			{
				if (name.equals("Menu Action")) 
				{
					mList.add(String.valueOf(ACTION_SETTINGS));
				}					
				else if (name.equals("Menu Title")) 
				{
					mList.add("Settings");
				}					
    
				if (mBannerActionList.size() == 0) 
				{
					mBannerActionList.clear();
				}
    
				if (name.equals("Menu Action")) 
				{
					// Adds one zero per action entry, so mBannerActionList grows in step with the
					// action list and GetBannerAction can set any index. Every line of the action
					// file must be an integer, or parseInt throws here. Only Home, Kodi, IPTV,
					// Gaming and Apps entries check for a banner button.
					for (int i = 0; i < mList.size(); i++) 
					{
						mBannerActionList.add(0);
						switch (Integer.parseInt(mList.get(i))) 
						{
							case ACTION_HOME:
								new CheckBannerButton(i, "home/banner/button.txt").execute();
								break;
								
							case ACTION_KODI:
								new CheckBannerButton(i, "kodi/banner/button.txt").execute();
								break;
								
							case ACTION_IPTV:
								new CheckBannerButton(i, "iptv/banner/button.txt").execute();
								break;
								
							case ACTION_GAMING:
								new CheckBannerButton(i, "gaming/banner/button.txt").execute();
								break;
								
							case ACTION_APPS:
								new CheckBannerButton(i, "apps/banner/button.txt").execute();
								break;
						}
					}
				}
				
				// Only the title-list run passes an adapter. After the refresh, if the items'
				// width exceeds the screen width minus the clock width, the clock gets a fixed
				// width and a background so it sits over the menu; otherwise it has no background.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					mLayoutTime.measure(0, 0);
					int width = mLayoutTime.getMeasuredWidth();
					if( Utils.getItemWidthOfListView(mListViewTitle,mListMenu.size()) > (Utils.DEVICE_WIDTH - width) ){
						mLayoutTime.getLayoutParams().width = width;
						mLayoutTime.requestLayout();
						mLayoutTime.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
					}
					else{
						mLayoutTime.setBackgroundDrawable(null);
					}
					
					// The server message check starts only after the menu titles load
					// successfully.
					new CheckMessage().execute();
				}
			}
			else 
			{
				// Even on failure Settings is appended, so the menu always ends with a Settings
				// entry and a toast names the list that failed.
				if (name.equals("Menu Action")) 
				{
					mList.add(String.valueOf(ACTION_SETTINGS));
				}
				else if (name.equals("Menu Title")) 
				{
					mList.add("Settings");
				}
    
				if (adapter != null) 
				{
					adapter.notifyDataSetChanged();
				}
				
				Utils.Toast(mContext, "Downloading for " + name + " failed");
			}
		}
	}
	
	public class GetTitleColore
	extends AsyncTask<String, String, String>
	{
		String				url;
		String name;
		boolean isShowSpinner;
		boolean				isNotFindLocalFile	= false;
		String title_colore = "#FFFFFF";
		boolean success	= false;
		BaseAdapter			adapter;
		Context				mContext;
		WaitDialog			mSpinner;

		
		public GetTitleColore(String name, String url, boolean isShowSpinner, Context ctx)
		{
			this.url = url;
			this.name = name;
			this.isShowSpinner = isShowSpinner;
			
			mContext = ctx;
				
			mSpinner = new WaitDialog(mContext);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... arg)
		{
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
						new URL(Constants.BASE_URL + url).openStream())))
			{
				String line;
				
				// The last non-empty line wins, and a missing "#" is added, so "FF0000" becomes
				// "#FF0000". On failure the default white is kept.
				while ((line = in.readLine()) != null)
				{
 		   			if(!line.isEmpty())
 		   			{
		   				if (line.startsWith("#")) {
		   					title_colore = line;
						}
		   				else {
		   					title_colore = "#" + line;
						}
 		   			}
				}
				
				success = true;
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				Log.d("HomeFragment", "Url malformed");
			}
			catch (IOException ioException)
			{
				ioException.printStackTrace();
				Log.d("HomeFragment", "IO Exception");
				isNotFindLocalFile = true;
			}
			
			return "ok";
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if (!title_colore.isEmpty()) 
			{
				TITLE_COLOUR = title_colore;
			}
				
			if (isShowSpinner) {
				mSpinner.dismiss();
			}
			if(success)	
			{
			}
		}
	}
	
	public class GetAdultPinCode
	extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg)
		{
			// The pin is read from Util.IPTV_URL rather than BASE_URL, and the last non-empty line
			// is kept.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(Util.IPTV_URL
						+ "lists/Adult/pin.txt").openStream())))
			{
				String line;
				
				while ((line = in.readLine()) != null)
				{
 		   			if(!line.isEmpty())
 		   			{
 		   				mAdultPin = line;
 		   			}
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				Log.d("HomeFragment", "Url malformed");
			}
			catch (IOException ioException)
			{
				ioException.printStackTrace();
				Log.d("HomeFragment", "IO Exception");
			}
			
			return "ok";
		}
	}
	
	private class CheckBannerButton extends AsyncTask<String, String, String>
	{
		String url;
		int menu;
		boolean success = false;
		
		private CheckBannerButton(int menu, String url)
		{
			this.url = url;
			this.menu = menu;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... arg)
		{
			String result = "0";
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
						new URL(Constants.BASE_URL + url).openStream())))
			{
				// Reads only the first line; an empty file gives null, which the "1".equals check
				// below treats as no button.
				result = in.readLine();
				
				success = true;
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException ioException)
			{
				ioException.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if (success) 
			{
				// The stored index selects the entry in mListMenuAction, and only a "1" flag
				// fetches that section's action.txt.
				if ("1".equals(result)) 
				{
					switch (Integer.parseInt(mListMenuAction.get(menu)))
					{
						case ACTION_HOME:
							new GetBannerAction(menu, "home/banner/action.txt").execute();
							break;
							
						case ACTION_KODI:
							new GetBannerAction(menu, "kodi/banner/action.txt").execute();
							break;
							
						case ACTION_IPTV:
							new GetBannerAction(menu, "iptv/banner/action.txt").execute();
							break;
							
						case ACTION_GAMING:
							new GetBannerAction(menu, "gaming/banner/action.txt").execute();
							break;
							
						case ACTION_APPS:
							new GetBannerAction(menu, "apps/banner/action.txt").execute();
							break;
					}
				}
			}
		}
	}
	
	private class GetBannerAction extends AsyncTask<String, String, String>
	{
		String url;
		int menu;
		boolean success	= false;
		
		private GetBannerAction(int menu, String url)
		{
			this.url = url;
			this.menu = menu;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... arg)
		{
			String result = "0";
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
						new URL(Constants.BASE_URL + url).openStream())))
			{
				result = in.readLine();
				
				success = true;
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException ioException)
			{
				ioException.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if(success){
				
				// The first line is parsed as the banner code, so "2" makes the banner launch an
				// app; a null or non-numeric line stores 0, which disables the banner.
				try {
					int action = Integer.parseInt(result);
					mBannerActionList.set(menu, action);
				}catch(Exception e){
					mBannerActionList.set(menu, 0);
				}
			}
		}
	}
}
