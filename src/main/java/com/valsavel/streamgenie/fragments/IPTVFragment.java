/*
 * Builds a TV-style menu of IPTV rows from remote text lists and M3U playlists, then opens detail
 * views, sub-menus or the player for the chosen tile. GetIPTVAction reads the action codes, gives
 * each code a null slot in mM3UDataList, and starts that row's loader. Movies, TV shows and 24/7
 * go straight to prepareData. Live TV runs GetAdultGroup, then GetLiveTVGroup, then prepareData.
 * Sports runs GetSportsGroup, then prepareData. prepareData groups playlist items by group title
 * into the category maps and writes the row's tiles into its slot; once no slot is null, the rows
 * are drawn. Separately, prepareChannelData fills the channel ID and name maps, at start and from
 * the hourly TimeRunner thread, and the action methods pass these maps to the views they open.
 */
package com.valsavel.streamgenie.fragments;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsavel.streamgenie.PlayerActivity;
import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.utils.Constants;
import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.WaitDialog;
import com.valsavel.streamgenie.utils.iptv.EnterPinDialog;
import com.valsavel.streamgenie.utils.iptv.Interlude;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UFile;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UItem;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UToolSet;
import com.valsavel.streamgenie.utils.iptv.Util;
import com.valsavel.streamgenie.utils.iptv.XMLParser.ChannelItem;
import com.valsavel.streamgenie.utils.iptv.XMLParser.ChannelItemParser;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Fields such as pg, mContext, mListView, CURRENT_ITEM_ID and the title and data lists are not
 * declared here, so they come from BaseFragment. The loading tasks and the navigation code share
 * them.
 */
public class IPTVFragment extends BaseFragment {

	/**
	 * Only onActivityResult reads it, and only to forward results with request code 100, when it
	 * is set.
	 */
	private IPTV_PaymentFragment paymentFragment;
	
	public String mTxtMenuTitle = "";
	
	/**
	 * Group titles from the last prepareData callback that ran. Each row's load overwrites it, so
	 * it only holds the groups of the most recent playlist.
	 */
	public String[] mGroups = null;
	
	FrameLayout frame_layout;
	
	/**
	 * The hour that TimeRunner compares the clock with. onCreateView sets it, and TimeRunner
	 * rewrites it after each match.
	 */
	public int mLastHour = 0;
    private Thread mThreadChannelData = null;
	public static final int MASTER_CHANNEL = 1, REAL_TIME_CHANNEL = 2;
	/**
	 * Channel items keyed by channel ID (first map) and by channel name (second map).
	 * prepareChannelData replaces both maps as whole objects, so a view that already got the old
	 * references keeps the old data.
	 */
	public HashMap<String, ArrayList<ChannelItem>> mChannelDataMap_id = new HashMap<String, ArrayList<ChannelItem>>();
	public HashMap<String, ArrayList<ChannelItem>> mChannelDataMap_name = new HashMap<String, ArrayList<ChannelItem>>();

	/**
	 * Group title to items for each category. Each is filled in prepareData's callback, and the
	 * action methods look up the selected tile's group title in them.
	 */
	public HashMap<String, M3UItem[]> mMovieMap = new HashMap<String, M3UItem[]>();
	public HashMap<String, M3UItem[]> mTVShowsMap = new HashMap<String, M3UItem[]>();
	public HashMap<String, M3UItem[]> mLiveTVMap = new HashMap<String, M3UItem[]>();
	public HashMap<String, M3UItem[]> mSportsMap = new HashMap<String, M3UItem[]>();
	public HashMap<String, M3UItem[]> mAdultMovieMap = new HashMap<String, M3UItem[]>();
	
	/**
	 * Codes 1 to 5 can come from the action file and each gives one row. Codes 6 and 7 are used
	 * only as the ACTION of detail views opened after a PIN.
	 */
	public static final int IPTV_ACTION_MOVIE = 1;
	public static final int IPTV_ACTION_TVSHOW = 2;
	public static final int IPTV_ACTION_LIVETV = 3;
	public static final int IPTV_ACTION_SPORTS = 4;
	public static final int IPTV_ACTION_247 = 5;
	public static final int IPTV_ACTION_ADULT_MOVIE = 6;
	public static final int IPTV_ACTION_ADULT_LIVE = 7;
	public static String IPTV_PREF = "IPTV_PREF";
	
	/**
	 * Row order of the menu. Position i here is also slot i in mM3UDataList and title i in
	 * mIPTVTitleList, and CURRENT_ITEM_ID[0] indexes into it.
	 */
	public List<Integer> mActionList = new ArrayList<Integer>();
	/**
	 * Lines of the form "logo;group". prepareData splits them on ';' and uses field 0 as the tile
	 * logo and field 1 as the group title to match.
	 */
	public List<String> mSportsGroupList = new ArrayList<String>();
	public List<String> mLiveTVGroupList = new ArrayList<String>();
	public List<String> mAdultGroupList = new ArrayList<String>();
	/**
	 * Tiles for live groups whose list line contains "UK |" or "IRL |". They are kept out of the
	 * main live row and shown in a sub-menu.
	 */
	public List<M3UItem> mUKLiveTVList = new ArrayList<M3UItem>();
	/**
	 * Items of one TV show per entry, in the same sorted order as the TV show tiles, so column
	 * index CURRENT_ITEM_ID[1] picks a show's items.
	 */
	public List<List<M3UItem>> mTVShowsList = new ArrayList<List<M3UItem>>();
	
	private IPTV_SubMenuFragment subMenuFrag = new IPTV_SubMenuFragment();
	private IPTV_DetailFragment detailFrag = new IPTV_DetailFragment();

	/**
	 * Reads the action code file in the background. onPostExecute then sets up the slots and
	 * starts one loader per code.
	 */
	public class GetIPTVAction extends AsyncTask<String, String, String>
	{
		boolean isNotFindLocalFile = false;
		boolean success = false;
		boolean isShowSpinner = false;
		BaseAdapter adapter;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled. It stays up until every action has data, an
			// empty-list message is confirmed, or a list can't be read.
			pg.setMessage("Loading live channels...");
			pg.setCancelable(false);
			pg.show();
		}
		
        @Override
        protected String doInBackground(String... arg) {
			try {
				// The action file is fetched from Constants.BASE_URL, but the per-row lists come
				// from Util.IPTV_URL.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						new URL(Constants.BASE_URL + "iptv/action.txt").openStream()));
	
				String line;
				// Only a code with a row of its own (1 to 5) yields an entry, so positions in
				// mActionList match the rows and their titles. Empty, non-numeric and other
				// lines are skipped.
				while ((line = in.readLine()) != null) {
					if (line.isEmpty()) {
						continue;
					}
					
					try {
						// parseInt does not trim, so a line such as "2 " throws and is skipped by
						// the empty catch.
						int action = Integer.parseInt(line);
						if (action >= IPTV_ACTION_MOVIE && action <= IPTV_ACTION_247)
							mActionList.add(action);
					} catch (Exception e) {
					}
				}
			    in.close();
			    
			    // Set only after the whole file has been read. A failure part way through leaves
			    // success false, even if some codes were already added.
			    success = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.d("GetStringList", "Url malformed");
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("GetStringList", "IO Exception");
				isNotFindLocalFile = true;
			}
			
            // The result string is ignored. onPostExecute acts only on the success flag.
            return "ok";
        }
        
        @Override
        protected void onPostExecute(String result) {
        	if (success) {
        		// One null slot per action code. prepareData fills the slot at
        		// mActionList.indexOf(action), the first position of that code, and the rows are
        		// drawn only when no slot is null any more.
        		mM3UDataList.clear();
        		for (int i = 0; i < mActionList.size(); i++) {
        			mM3UDataList.add(null);
				}
        		
        		// The adult movie list has a single slot, which an ADULT_MOVIE load would fill. It
        		// is not part of the null check that draws the rows.
        		mM3UAdultDataList.clear();
        		mM3UAdultDataList.add(null);
        		
        		for (int action : mActionList) {
        			switch (action) {
    				case IPTV_ACTION_MOVIE:
    					// Titles are added in the same loop and order as the slots, so title i
    					// names row i.
    					mIPTVTitleList.add("Movies");
    					prepareData(Util.IPTV_URL + "lists/movies/list.txt", IPTV_ACTION_MOVIE);
    					break;
    					
    				case IPTV_ACTION_TVSHOW:
    					mIPTVTitleList.add("TV Shows");
    					prepareData(Util.IPTV_URL + "lists/series/list.txt", IPTV_ACTION_TVSHOW);
    					break;
    					
    				case IPTV_ACTION_LIVETV:
    					mIPTVTitleList.add("Live TV");
    					// The live row starts with the adult group list. GetAdultGroup then starts
    					// GetLiveTVGroup, which adds the adult groups to the live groups before
    					// the playlist loads.
    					new GetAdultGroup().execute();
    					break;
    					
    				case IPTV_ACTION_SPORTS:
    					mIPTVTitleList.add("Sports");
    					new GetSportsGroup().execute();
    					break;
    					
    				case IPTV_ACTION_247:
    					mIPTVTitleList.add("24/7 channels");
    					prepareData(Util.IPTV_URL + "lists/247/list.txt", IPTV_ACTION_247);
    					break;
					}
				}
        	}
        	// Without the file or a row to load, no data will come to close the dialog.
        	if (!success || mActionList.isEmpty())
        		pg.dismiss();
        }
	}
	
	public class GetSportsGroup extends AsyncTask<String, String, String>
	{
		boolean isNotFindLocalFile = false;
		boolean success = false;
		boolean isShowSpinner = false;
		/**
		 * The spinner is built when the task object is created, on the thread that creates it. It
		 * is shown only if isShowSpinner is set before execute, since it defaults to false.
		 */
		WaitDialog mSpinner = new WaitDialog(mContext);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowSpinner)
				mSpinner.show();
		}
		
        @Override
        protected String doInBackground(String... arg) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						new URL(Util.IPTV_URL + "lists/sports/list.txt").openStream()));
	
				String line;
				// Every non-empty line is kept as is, with no check for the ';' separator. Lines
				// without it are skipped later in prepareData.
				while ((line = in.readLine()) != null) {
					if (!line.isEmpty()) {
						mSportsGroupList.add(line);
					}
				}
			    in.close();
			    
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
        	if (isShowSpinner)
        		mSpinner.dismiss();
        	if (success) {
        		// Sports and live TV load the same playlist, Util.PLAYLIST_URL. Which groups
        		// become tiles depends only on the group list each row matches against.
        		prepareData(Util.PLAYLIST_URL, IPTV_ACTION_SPORTS);
        	} else {
        		// If the group list fails, the sports slot stays null and the rows are never
        		// drawn, so the loading dialog is closed here.
        		pg.dismiss();
        	}
        }
	}
	
	/**
	 * Reads the live group lines. Its onPostExecute adds the adult groups collected just before
	 * it, then loads the live playlist.
	 */
	public class GetLiveTVGroup extends AsyncTask<String, String, String>
	{
		boolean isNotFindLocalFile = false;
		boolean success = false;
		boolean isShowSpinner = false;
		WaitDialog mSpinner = new WaitDialog(mContext);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isShowSpinner)
				mSpinner.show();
		}
		
        @Override
        protected String doInBackground(String... arg) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						new URL(Util.IPTV_URL + "lists/live/list.txt").openStream()));
	
				String line;
				while ((line = in.readLine()) != null) {
					if (!line.isEmpty()) {
						mLiveTVGroupList.add(line);						
					}
				}
			    in.close();
			    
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
        	if (isShowSpinner)
        		mSpinner.dismiss();
        	if (success) {
        		// This step needs mAdultGroupList to be complete, which holds because
        		// GetAdultGroup starts this task only after its own read succeeded. With the adult
        		// lines merged in, adult groups get tiles in the live row.
        		for (String group : mAdultGroupList) {
        			mLiveTVGroupList.add(group);
        		}
        		
        		prepareData(Util.PLAYLIST_URL, IPTV_ACTION_LIVETV);
        	} else {
        		pg.dismiss();
        	}
        }
	}
	
	/**
	 * First step of the live TV chain. It collects the adult group lines that the live row later
	 * merges in and protects with a PIN.
	 */
	public class GetAdultGroup extends AsyncTask<String, String, String>
	{
		boolean isNotFindLocalFile = false;
		boolean success = false;
		boolean isShowSpinner = false;
		WaitDialog mSpinner = new WaitDialog(mContext);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (isShowSpinner)
				mSpinner.show();
		}
		
        @Override
        protected String doInBackground(String... arg) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						new URL(Util.IPTV_URL + "lists/Adult/live.txt").openStream()));
	
				String line;
				while ((line = in.readLine()) != null) {
					if (!line.isEmpty())
						mAdultGroupList.add(line);
				}
			    in.close();
			    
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
        	if (isShowSpinner)
        		mSpinner.dismiss();
        	if (success) {
        		// Starting the live group task only from here keeps the order: adult list first,
        		// then the live list, then the playlist.
        		new GetLiveTVGroup().execute();
        	} else {
        		pg.dismiss();
        	}
        }
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Closes the shared loading dialog in case a load is still running when the fragment goes
	    // away.
	    pg.dismiss();
	    // The refresh thread ends with the fragment; the next view of it starts a new one.
	    if (mThreadChannelData != null) {
	        mThreadChannelData.interrupt();
	        mThreadChannelData = null;
	    }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
    /**
     * Each instance gets its own empty lists for the inherited fields, before any view or task
     * uses them.
     */
    public IPTVFragment() {
        mIPTVTitleList = new ArrayList<String>();
    	mIPTVSubTitleList = new ArrayList<String>();
    	mM3UDataList = new ArrayList<List<M3UItem>>();
    	mM3USubDataList = new ArrayList<List<M3UItem>>();
    	mM3UAdultDataList = new ArrayList<List<M3UItem>>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iptv, container, false);

        mListView = (LinearLayout) view.findViewById(R.id.listview_main);
        mListView.setOnTouchListener(mTouchListener());

        mLayoutContainer = (RelativeLayout) view.findViewById(R.id.main_container);
        mActiveBtn = (LinearLayout) view.findViewById(R.id.active_layout);
        
        // The default logo is shown while a logo loads, when its URL is empty and when the load
        // fails. RGB_565 stores 2 bytes per pixel instead of 4, and images are cached in memory
        // and on disk.
        mOpt = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_logo)
        .showImageForEmptyUri(R.drawable.default_logo)
        .showImageOnFail(R.drawable.default_logo)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        // The disk cache is capped at 1 MB (1024 * 1024 bytes). LIFO processing loads the most
        // recently requested logos first, and image threads run two steps below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .diskCacheSize(1024 * 1024) // 1 Mb
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
        
        mImgLoader.init(config);
        
        // Because this equals the current hour, TimeRunner's first pass matches right away and
        // loads channel data when a username is set.
        mLastHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        
        // The thread is created once per fragment life and is kept across view recreation;
        // onDestroy ends it.
        if (mThreadChannelData == null) {
            mThreadChannelData = new Thread(new TimeRunner());
            mThreadChannelData.start();
        } else {
            if (mThreadChannelData.isInterrupted()) {
                mThreadChannelData.start();
            }
        }
		
        return view;
    }
    /**
     * Parses the channel file in an Interlude task and groups the items by ID and by name into new
     * maps. It swaps them into the fields only in onCompleted. The category argument is not read
     * here.
     */
    public void prepareChannelData(final String path, int category) {
        final HashMap<String, ArrayList<ChannelItem>> map_id = new HashMap<String, ArrayList<ChannelItem>>();
        final HashMap<String, ArrayList<ChannelItem>> map_name = new HashMap<String, ArrayList<ChannelItem>>();
        
        Interlude interlude = new Interlude(mContext, new Interlude.Task(false) {

            @Override
            public void execute() 
            {
                // A null or empty result leaves both local maps empty, and onCompleted then puts
                // those empty maps in place of the current ones.
                List<ChannelItem> data = ChannelItemParser.parse(path);
                
                ArrayList<ChannelItem> temp_id = new ArrayList<ChannelItem>();
                ArrayList<ChannelItem> temp_name = new ArrayList<ChannelItem>();
                if (data != null && data.size() > 0) {
                	String channelID = data.get(0).getChannelID();
                	String channelName = data.get(0).getmChannelName();
                	
                    // Only consecutive runs of equal keys are grouped, compared without case, and
                    // each map key is the key of the first item in its run. A key that comes back
                    // later replaces its earlier list. For IDs A, A, B, A, the map ends as A=[4th
                    // item] and B=[3rd item].
                    for (int i = 0; i < data.size(); i++) {
                    	ChannelItem item = data.get(i);
                    	
                    	if (item.getChannelID().equalsIgnoreCase(channelID)) {
                    		temp_id.add(item);
                    	} else {
                    		map_id.put(channelID, temp_id);
                    		
                    		channelID = item.getChannelID();
                    		temp_id = new ArrayList<ChannelItem>();
                    		temp_id.add(item);
                    	}
                	
                    	// Items with a null name are left out of the name grouping but still
                    	// counted in the ID grouping.
                    	if (item.getmChannelName() != null) {
	                    	if (item.getmChannelName().equalsIgnoreCase(channelName)) {
	                    		temp_name.add(item);
	                    	} else {
	                    		map_name.put(channelName, temp_name);
	                    		
	                    		channelName = item.getmChannelName();
	                    		temp_name = new ArrayList<ChannelItem>();
	                    		temp_name.add(item);
	                    	}
                    	}
                    	
                    	// The last run is flushed here because there is no following key change
                    	// that would put it.
                    	if (i == (data.size() - 1)) {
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
                mChannelDataMap_id = map_id;
                mChannelDataMap_name = map_name;
            }
        });
        interlude.excute();
    }

    /**
     * Loads the M3U playlist at path in an Interlude task and groups its items by group title. The
     * callback then stores the groups for this action and builds the row's tiles in the action's
     * slot.
     */
    public void prepareData(final String path, final int action) {

        // Filled on the task side and read in the callback. It holds one (group title, items) pair
        // per group.
        final ArrayList<Pair<String, M3UItem[]>> data = new ArrayList<Pair<String, M3UItem[]>>();
        
        Interlude interlude = new Interlude(mContext, new Interlude.Task(false) {

            private final HashMap<String, ArrayList<M3UItem>> map = new HashMap<String, ArrayList<M3UItem>>();

            @Override
            public void execute() 
            {
                M3UFile m3ufile = M3UToolSet.load(path);
                Log.d(ImageLoader.TAG, "Load [" + path + "]");
                
                if (!m3ufile.getItems().isEmpty()) {
                    String group_name = "";
                    for (M3UItem item : m3ufile.getItems()) {
                    	ArrayList<M3UItem> list = null;
                    	
                    	// Action 2 is the TV show list. An item with an empty group title joins
                    	// the group of the last item that had one, and is left out before the
                    	// first such item. An item with a null group title is left out.
                    	if (action == IPTV_ACTION_TVSHOW) {
                    		// items without a group title belong to the last named group
                    		if (item.getGroupTitle() != null) {
                    			if (!item.getGroupTitle().isEmpty()) {
	                    				group_name = item.getGroupTitle();
	                    				if (map.containsKey(item.getGroupTitle())) {
	                    					list = map.get(item.getGroupTitle());
	                    				} else {
		                    				list = new ArrayList<M3UItem>();
		                                	map.put(item.getGroupTitle(), list);
	                    				}
                    			} else {
                    				list = map.get(group_name);
                    			}
                    			
                    			if (list != null)
                            		list.add(item);
                    		}
                    	} else {
                    		// Outside the TV show list, items with a null group title are dropped,
                    		// and an empty title becomes a group of its own, named "".
                    		if (item.getGroupTitle() != null) {
                                if (map.containsKey(item.getGroupTitle())) {
                                    list = map.get(item.getGroupTitle());
                                } else {
                                    list = new ArrayList<M3UItem>();
                                    map.put(item.getGroupTitle(), list);
                                }
                            	list.add(item);
                    		}
                    	}
                    }
                    
                    // HashMap key order is not the playlist order. So movie and 24/7 tiles come
                    // out in hash order, while live and sports tiles follow the order of their
                    // group list files.
                    Set<String> keyset = map.keySet();
                    Iterator<String> it = keyset.iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        data.add(new Pair<String, M3UItem[]>(key, map.get(key).toArray(new M3UItem[0])));
                    }
                }
                
            }
        });


        interlude.setCallback(new Interlude.Callback() {

            @Override
            public void onCompleted() {
                ArrayList<String> groups = new ArrayList<String>();
                for (Pair<String, M3UItem[]> x : data) {
                	groups.add(x.first);
                	
                	if (action == IPTV_ACTION_MOVIE) {
                		mMovieMap.put(x.first, x.second);
                	} else if (action == IPTV_ACTION_TVSHOW) {
                		mTVShowsMap.put(x.first, x.second);
                	} else if (action == IPTV_ACTION_LIVETV) {
                		// Logo URLs come from the channel name with spaces, '|', '*', ':' and '/'
                		// removed. For example, "BBC One: HD" becomes images/live/BBCOneHD.png
                		// under Util.IPTV_URL.
                		for (int i = 0; i < x.second.length; i++) {
                			x.second[i].setLogoURL(new StringBuilder()
                					.append(Util.IPTV_URL).append("images/live/")
                					.append(x.second[i].getChannelName().replace(" ", "").replace("|", "").replace("*", "").replace(":", "").replace("/", ""))
                					.append(".png")
                					.toString());
                		}
                		mLiveTVMap.put(x.first, x.second);
                	} else if (action == IPTV_ACTION_SPORTS) {
                		for (int i = 0; i < x.second.length; i++) {
                			x.second[i].setLogoURL(new StringBuilder()
                					.append(Util.IPTV_URL).append("images/live/")
                					.append(x.second[i].getChannelName().replace(" ", "").replace("|", "").replace("*", "").replace(":", "").replace("/", ""))
                					.append(".png")
                					.toString());
                		}
                		mSportsMap.put(x.first, x.second);
                	} else if (action == IPTV_ACTION_247) {
                		
                	} else if (action == IPTV_ACTION_ADULT_MOVIE) {
                		mAdultMovieMap.put(x.first, x.second);
                	}
                }
                
                mGroups = groups.toArray(new String[0]);
                
                // An empty playlist leaves this action's slot null, so the rows are not drawn. The
                // "Got it" button is then the only thing that closes the loading dialog.
                if (mGroups.length == 0) {
                	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                	if (action == IPTV_ACTION_MOVIE) {
                    	builder.setMessage("No found Movie channels.");
                	} else if (action == IPTV_ACTION_TVSHOW) {
                		builder.setMessage("No found TV Show channels.");
                	} else if (action == IPTV_ACTION_LIVETV) {
                		builder.setMessage("No found Live TV channels.");
                	} else if (action == IPTV_ACTION_SPORTS) {
                		builder.setMessage("No found Sports channels.");
                	} else if (action == IPTV_ACTION_247) {
                		builder.setMessage("No found 24/7 channels.");
                	} else if (action == IPTV_ACTION_ADULT_MOVIE) {
                		builder.setMessage("No found Adult Movie channels.");
                	}
                	
                	builder.setPositiveButton("Got it", new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						pg.dismiss();
					}
                    }
                    )
                    .show();
                } else {
                	List<M3UItem> mM3UItemList = new ArrayList<M3UItem>();
                	if (action == IPTV_ACTION_MOVIE) {
                		for (String group_title : mGroups) {
                			// Groups titled "" get no tile. Each logo is
                			// images/movies/<title>.png, with the title inserted unchanged.
                			if (!group_title.isEmpty()) {
                				M3UItem item = new M3UItem();
	                			item.setGroupTitle(group_title);
	                			item.setLogoURL(new StringBuilder()
	                			.append(Util.IPTV_URL).append("images/movies/")
	                			.append(group_title)
	                			.append(".png")
	                			.toString());
	                			
	                			mM3UItemList.add(item);
                			}
                		}
                		
                		mM3UDataList.set(mActionList.indexOf(action), mM3UItemList);
                		
                	} else if (action == IPTV_ACTION_TVSHOW) {
                		// The natural String order is case-sensitive, so uppercase titles sort
                		// before lowercase ones. Tiles and mTVShowsList are both appended in this
                		// sorted order, which keeps tile column i matched to show i.
                		Arrays.sort(mGroups);
                		for (String group_title : mGroups) {
                			if (!group_title.isEmpty()) {
	                			M3UItem item = new M3UItem();
                				
	                			M3UItem group = new M3UItem();
	                			group.setGroupTitle(group_title);
	                			// Each TV show group is also appended to the search fragment's
	                			// group list, and nothing here clears that list.
	                			mContext.mSearchFragment.mTVShowGroupItemList.add(group);
	                			
	                			item.setGroupTitle(group_title);
	                			item.setLogoURL(new StringBuilder()
	                			.append(Util.IPTV_URL).append("images/series/")
	                			.append(group_title)
	                			.append(".png")
	                			.toString());
	                			
	                			mM3UItemList.add(item);
	                			
	                			M3UItem[] mTVshows = mTVShowsMap.get(group_title);
	                			List<M3UItem> mTVLists = new ArrayList<M3UItem>();
	                			mTVLists.addAll(Arrays.asList(mTVshows));
	                			
	                			mTVShowsList.add(mTVLists);
                			}
                		}
                		
                		mM3UDataList.set(mActionList.indexOf(action), mM3UItemList);
                	} else if (action == IPTV_ACTION_LIVETV) {
                		// For each group line, a tile is made when field 1 equals a loaded group
                		// title exactly. For example, "logo.png;News" gives a tile titled "News"
                		// with logo "logo.png". A title listed twice in the file gives two tiles.
                		for (String group : mLiveTVGroupList) {
                			for (String group_title : mGroups) {
                				if (!group.contains("UK |") && !group.contains("IRL |")) {
	                				String[] temp = group.split(";");
	                				// The continue only skips the current group title, so a line
	                				// without ';' is split again for every title and always
	                				// skipped.
	                				if (temp.length <= 1) continue;
	                				
	                    			if (group_title.equals(temp[1])) {
	                    				M3UItem item = new M3UItem();
	                    				item.setGroupTitle(group_title);
	                        			item.setLogoURL(temp[0]);
	        							mM3UItemList.add(item);
	                    			}
                				} else {
                    				String[] temp = group.split(";");
	                				if (temp.length <= 1) continue;

	                				if (group_title.equals(temp[1])) {
	                    				M3UItem item = new M3UItem();
	                    				item.setGroupTitle(group_title);
	                        			item.setLogoURL(temp[0]);
	        							mUKLiveTVList.add(item);
	                    			}
                    			}
                			}
                		}
                		// The UK and IRL groups are reached through one tile at the end of the row.
                		if (!mUKLiveTVList.isEmpty()) {
                			M3UItem item = new M3UItem();
                			item.setGroupTitle("UK Live TV");
                			// The combined tile uses the logo of the first UK or IRL group found.
                			item.setLogoURL(mUKLiveTVList.get(0).getLogoURL());
                			mM3UItemList.add(item);
                		}
                		                		
                		mM3UDataList.set(mActionList.indexOf(action), mM3UItemList);
                	} else if (action == IPTV_ACTION_SPORTS) {
                		// Same matching as the live row, without the UK/IRL split. The tile order
                		// follows the lines of the sports group file.
                		for (String group : mSportsGroupList) {
                			for (String group_title : mGroups) {
                				String[] temp = group.split(";");
                				if (temp.length <= 1) continue;
                				
                    			if (group_title.equals(temp[1])) {
                    				M3UItem item = new M3UItem();
                    				item.setGroupTitle(group_title);
                        			item.setLogoURL(temp[0]);
        							mM3UItemList.add(item);
                    			}
                			}
                		}
                		
                		mM3UDataList.set(mActionList.indexOf(action), mM3UItemList);                		
                	} else if (action == IPTV_ACTION_247) {
                		
                		// Every item of every group becomes its own tile, with groups in hash
                		// order and items in playlist order within each group.
                		for (Pair<String, M3UItem[]> x : data) {
	                		for (M3UItem item : x.second) {
	                			mM3UItemList.add(item);
	                		}
                		}
                		mM3UDataList.set(mActionList.indexOf(action), mM3UItemList);                		
                	} else if (action == IPTV_ACTION_ADULT_MOVIE) {
                		// Unlike movies, groups titled "" also get a tile here.
                		for (String group_title : mGroups) {
                			M3UItem item = new M3UItem();
                			item.setGroupTitle(group_title);
                			item.setLogoURL(new StringBuilder()
                			.append(Util.IPTV_URL).append("images/movies/")
                			.append(group_title)
                			.append(".png")
                			.toString());
                			
                			mM3UItemList.add(item);
                		}
                		
                		mM3UAdultDataList.set(0, mM3UItemList);
                	}
                	
                	
                	// show the rows once every action has its data
                	if (!mM3UDataList.contains(null)) {
                		pg.dismiss();
                		// The flag tells onActivityCreated that the data is loaded, so the next
                		// view only rebuilds the rows and does not fetch again.
                		Utils.IPTV_CACHE = true;
                		addVerticalLayout(mListView);
                	}
                }
            }
        });
        interlude.excute();
    }

    /**
     * Reloads channel data when the current hour matches mLastHour, and at every pass during hour
     * 6. Each pass then sleeps for one hour.
     */
    class TimeRunner implements Runnable {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                	int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY); 
                	// After a match the target becomes hour*6 mod 24. Starting at 14: 14*6=84, 84
                	// mod 24=12; then 12*6=72, 72 mod 24=0; 0 maps to 0, so from then on it
                	// matches on passes that fall in hour 0.
                	if (mLastHour == hour) {
                		mLastHour = (hour * 6) % 24;
                		// Channel data is fetched only when a username is set.
                		if (!Util.IPTV_USERNAME.isEmpty()) {
                			prepareChannelData(Util.IPTV_MASTER_CHANNEL_URL, MASTER_CHANNEL);
                		}
                	}
                	
                	if (hour == 6) {
                		if (!Util.IPTV_USERNAME.isEmpty()) {
                			
                			prepareChannelData(Util.IPTV_MASTER_CHANNEL_URL, MASTER_CHANNEL);
                		}
                	}
                	
                    Thread.sleep(1000 * 60 * 60);   // 1 hour
                } catch (InterruptedException e) {
                    // Catching the exception clears the interrupt flag. Setting it again lets the
                    // while condition end the loop after onDestroy interrupts the thread.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // Any other exception starts the next pass at once, without the hour's sleep.
                    continue;
                }
            }
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	
    	// No child view is open when the grid is first shown, so keys go to the grid.
    	IsSubMenu = false;
    	IsDetailFragment = false;
    	// The button either activates the menu or, when the menu is already active, runs the
    	// selected row's action.
    	mActiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext.CURRENT_MENU_ID_ACTIVE) {
                	// With the menu active, the button runs the action of the selected row, as
                	// Enter does.
                	if (CURRENT_ITEM_ID[0] > -1 && mActionList.size() > 0)
                		onRunAction(mActionList.get(CURRENT_ITEM_ID[0]));
                } else {
                	mContext.onActiveMenuItem();
                }
            }
        });
    	
    	// Without the flag, existing actions with data in every slot mean the data is already
    	// loaded and only the rows are rebuilt. An empty action list, or a list that came without
    	// data, means a fresh load. Every list and map is cleared first because the loading tasks
    	// only append to them.
    	if (!Utils.IPTV_CACHE) {
    		if (mContext.mIPTVFragment.mActionList.size() > 0 && !mM3UDataList.contains(null)) {
    			// Resets the navigation state: a fresh column trace for up to 20 rows, and -1 for
    			// both indexes, meaning no row and no tile is selected.
    			trace_column = new int[20];
    	        CURRENT_ITEM_ID[0] = -1;
    	        CURRENT_ITEM_ID[1] = -1;
    	        addVerticalLayout(mListView);
    	        Utils.IPTV_CACHE = true;
    		} else {
    			mChannelDataMap_id.clear();
    	    	mChannelDataMap_name.clear();
    	    	mMovieMap.clear();
    	    	mTVShowsMap.clear();
    	    	mLiveTVMap.clear();
    	    	mSportsMap.clear();
    	    	mAdultMovieMap.clear();
    	    	mIPTVTitleList.clear();
    	    	mIPTVSubTitleList.clear();
    	    	mM3UDataList.clear();
    	    	mM3USubDataList.clear();
    	    	mM3UAdultDataList.clear();
    	    	
    	    	mActionList.clear();
    	    	mSportsGroupList.clear();
    	    	mLiveTVGroupList.clear();
    	    	mAdultGroupList.clear();
    	    	mUKLiveTVList.clear();
    	    	
    	    	// The action load and the channel data load run at the same time. The channel maps
    	    	// are not needed to draw the rows.
    	    	new GetIPTVAction().execute();
    	    	prepareChannelData(Util.IPTV_MASTER_CHANNEL_URL, MASTER_CHANNEL);
    		}
    	} else {
    		trace_column = new int[20];
	        CURRENT_ITEM_ID[0] = -1;
	        CURRENT_ITEM_ID[1] = -1;
	        addVerticalLayout(mListView);
    	}
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request code 100 is forwarded, and only when a payment fragment has been set.
    	if (requestCode == 100) {
    		if (paymentFragment != null)
    			paymentFragment.onActivityResult(requestCode, resultCode, data);
    	}
    }
	public boolean dispatchKeyEvent(KeyEvent event) {
		int id, type;
    	// While a sub menu or detail view is open, the Back key only clears
    	// that flag, and every other key is passed to the child fragment. The method always
    	// returns true, so the event is consumed in every case.
    	if (IsSubMenu) {
    		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    			IsSubMenu = false;
    		} else {
    			subMenuFrag.dispatchKeyEvent(event);
    		}
    	} else if (IsDetailFragment) {
    		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    			IsDetailFragment = false;
    		} else {
    			detailFrag.dispatchKeyEvent(event);
    		}
    	} else {
			// Only key releases move the selection or run actions. Key presses are still consumed
			// by the true returned below.
			id = event.getKeyCode();
			type = event.getAction();
			if (type != KeyEvent.ACTION_UP) return true;
	        switch (id) {
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	            onMoveLeftToRight();
	            break;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        	onMoveRightToLeft();
	            break;
	        case KeyEvent.KEYCODE_DPAD_UP:
	            // Up on the first row, or with no rows at all, gives focus back to the menu
	            // instead of moving inside the grid.
	            if (CURRENT_ITEM_ID[0] == 0 || mRowList.size() == 0) {
	            	mContext.onDeactiveMenuItem();
	            } else {
	            	onMoveTopToDown();
	            }
	            break;
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        	onMoveDownToTop();
	            break;
	        case KeyEvent.KEYCODE_ENTER:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        	// Enter does nothing until the menu is active. The row index then picks the action
	        	// code, since rows follow mActionList.
	        	if (mContext.CURRENT_MENU_ID_ACTIVE) {
	        		if (CURRENT_ITEM_ID[0] > -1 && mActionList.size() > 0) {
		        		onRunAction(mActionList.get(CURRENT_ITEM_ID[0]));
	        		}
	        	}
	        	break;
	        default:
	            break;
	        }
    	}
        return true;
	}
    public void onRunAction(int action) {
    	// Codes 6 and 7 have no case here.
    	switch (action) {
		case IPTV_ACTION_MOVIE:
			onActionMovie();
			break;
		case IPTV_ACTION_TVSHOW:
			onActionTVShows();
			break;
		case IPTV_ACTION_LIVETV:
			// Adult groups were merged into the live row from their "logo;group" lines; their tiles
			// ask for the PIN first.
			M3UItem tile = mM3UDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]);
			// The tile's logo and title are joined again with ';' and compared with the adult
			// group lines. Only a line with exactly two fields, such as "a.png;Late", matches its
			// tile this way.
			if (mAdultGroupList.contains(tile.getLogoURL() + ";" + tile.getGroupTitle()))
				onActionAdultLiveTV();
			else if (!mUKLiveTVList.isEmpty() && tile.getGroupTitle().equals("UK Live TV"))
				onActionUKLiveTV();
			else
				onActionLiveTV();
			break;
		case IPTV_ACTION_SPORTS:
			onActionSports();
			break;
		case IPTV_ACTION_247:
			onAction247();
			break;
		}
    }
    /**
     * Hides the grid and adds a detail view with the selected movie group's items to frame_layout,
     * on the back stack as "detail". IsDetailFragment then sends keys to that view.
     */
    public void onActionMovie() {
    	IsSubMenu = false;
		IsDetailFragment = true;
		mLayoutContainer.setVisibility(View.INVISIBLE);
		FragmentManager fragMan = getFragmentManager();
		FragmentTransaction fragTransaction = fragMan.beginTransaction();
		// A new detail view is made each time, and the field is updated so that dispatchKeyEvent
		// forwards keys to the one now shown.
		detailFrag = new IPTV_DetailFragment();
		detailFrag.mM3UItems = mMovieMap.get(mM3UDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getGroupTitle());
		detailFrag.ACTION = IPTV_ACTION_MOVIE;
		detailFrag.mParentFragment = this;
		detailFrag.mParentLayout = mLayoutContainer;
		fragTransaction.add(R.id.frame_layout, detailFrag);
		fragTransaction.addToBackStack("detail");
		fragTransaction.commit();
    }
    /**
     * Nothing changes until the PIN dialog reports success. The detail view is then opened with
     * items from mAdultMovieMap and ACTION 6.
     */
    public void onActionAdultMovie() {
    	EnterPinDialog mPinDialog = new EnterPinDialog(mContext);
        mPinDialog.setCallback(new EnterPinDialog.Callback() {
            @Override
            public void onSuccess(DialogInterface mDialog) {
                mDialog.dismiss();
                
                IsSubMenu = false;
        		IsDetailFragment = true;
        		mLayoutContainer.setVisibility(View.INVISIBLE);
        		FragmentManager fragMan = getFragmentManager();
        		FragmentTransaction fragTransaction = fragMan.beginTransaction();
        		detailFrag = new IPTV_DetailFragment();
        		detailFrag.mM3UItems = mAdultMovieMap.get(mM3UDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getGroupTitle());
        		detailFrag.ACTION = IPTV_ACTION_ADULT_MOVIE;
        		detailFrag.mParentFragment = IPTVFragment.this;
        		detailFrag.mParentLayout = mLayoutContainer;
        		fragTransaction.add(R.id.frame_layout, detailFrag);
        		fragTransaction.addToBackStack("detail");
        		fragTransaction.commit();
            }
        });
        mPinDialog.show();
    }
    /**
     * The TV show view gets the full show map, the items of the show at the selected column and
     * the tile's title, instead of a single item array.
     */
    public void onActionTVShows() {
    	IsSubMenu = false;
		IsDetailFragment = true;
		mLayoutContainer.setVisibility(View.INVISIBLE);
		FragmentManager fragMan = getFragmentManager();
		FragmentTransaction fragTransaction = fragMan.beginTransaction();
		detailFrag = new IPTV_DetailFragment();
		detailFrag.ACTION = IPTV_ACTION_TVSHOW;
		detailFrag.mListMap = mTVShowsMap;
		detailFrag.mCategoryM3UItems = mTVShowsList.get(CURRENT_ITEM_ID[1]);
		detailFrag.title = mM3UDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getGroupTitle();
		detailFrag.mParentFragment = this;
		detailFrag.mParentLayout = mLayoutContainer;
		fragTransaction.add(R.id.frame_layout, detailFrag);
		fragTransaction.addToBackStack("detail");
		fragTransaction.commit();
    }
    /**
     * Opens the selected live group's channels, along with the channel ID and name maps as they
     * are at this moment.
     */
    public void onActionLiveTV() {
		mLayoutContainer.setVisibility(View.INVISIBLE);
		FragmentManager fragMan = getActivity().getFragmentManager();
		FragmentTransaction fragTransaction = fragMan.beginTransaction();
		IsSubMenu = false;
		IsDetailFragment = true;
		detailFrag = new IPTV_DetailFragment();
		detailFrag.mM3UItems = mLiveTVMap.get(mM3UDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getGroupTitle());
		detailFrag.ACTION = IPTV_ACTION_LIVETV;
		detailFrag.mParentFragment = this;
		detailFrag.mParentLayout = mLayoutContainer;
		detailFrag.mChannelDataMap_id = mChannelDataMap_id;
		detailFrag.mChannelDataMap_name = mChannelDataMap_name;
		fragTransaction.add(R.id.frame_layout, detailFrag);
		fragTransaction.addToBackStack("detail");
		fragTransaction.commit();
    }
    /**
     * Opens a sub-menu of the UK and IRL group tiles. It sets IsSubMenu, so keys go to the
     * sub-menu until Back clears the flag.
     */
    public void onActionUKLiveTV() {
		mLayoutContainer.setVisibility(View.INVISIBLE);
		FragmentManager fragMan = getActivity().getFragmentManager();
		FragmentTransaction fragTransaction = fragMan.beginTransaction();
		IsSubMenu = true;
		IsDetailFragment = false;
		// A new sub-menu each time: it adds its rows to its own lists when it is created.
		subMenuFrag = new IPTV_SubMenuFragment();
		subMenuFrag.mSubListList = mUKLiveTVList;
		subMenuFrag.mSubMap = mLiveTVMap;
		subMenuFrag.ACTION = IPTV_ACTION_LIVETV;
		subMenuFrag.mParentFragment = this;
		subMenuFrag.mChannelDataMap_id = mChannelDataMap_id;
		subMenuFrag.mChannelDataMap_name = mChannelDataMap_name;
		fragTransaction.add(R.id.frame_layout, subMenuFrag);
		fragTransaction.addToBackStack("submenu");
		fragTransaction.commit();
    }
	/**
	 * Same as the live detail view but behind the PIN dialog, with ACTION 7 so the detail view can
	 * tell adult channels apart.
	 */
	public void onActionAdultLiveTV() {
    	EnterPinDialog mPinDialog = new EnterPinDialog(mContext);
        mPinDialog.setCallback(new EnterPinDialog.Callback() {
            @Override
            public void onSuccess(DialogInterface mDialog) {
                mDialog.dismiss();
		        
				mLayoutContainer.setVisibility(View.INVISIBLE);
				FragmentManager fragMan = getActivity().getFragmentManager();
				FragmentTransaction fragTransaction = fragMan.beginTransaction();
				IsSubMenu = false;
				IsDetailFragment = true;
				detailFrag = new IPTV_DetailFragment();
				detailFrag.mM3UItems = mLiveTVMap.get(mM3UDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getGroupTitle());
				detailFrag.ACTION = IPTV_ACTION_ADULT_LIVE;
				detailFrag.mParentFragment = IPTVFragment.this;
				detailFrag.mParentLayout = mLayoutContainer;
				detailFrag.mChannelDataMap_id = mChannelDataMap_id;
				detailFrag.mChannelDataMap_name = mChannelDataMap_name;
				fragTransaction.add(R.id.frame_layout, detailFrag);
				fragTransaction.addToBackStack("detail");
				fragTransaction.commit();
            }
        });
        mPinDialog.show();
	}
    /**
     * Opens the selected sports group's channels from mSportsMap, together with the channel data
     * maps.
     */
    public void onActionSports() {
    	IsSubMenu = false;
		IsDetailFragment = true;
		mLayoutContainer.setVisibility(View.INVISIBLE);
		FragmentManager fragMan = getFragmentManager();
		FragmentTransaction fragTransaction = fragMan.beginTransaction();
		detailFrag = new IPTV_DetailFragment();
		detailFrag.mM3UItems = mSportsMap.get(mM3UDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getGroupTitle());
		detailFrag.ACTION = IPTV_ACTION_SPORTS;
		detailFrag.mParentFragment = this;
		detailFrag.mParentLayout = mLayoutContainer;
		detailFrag.mChannelDataMap_id = mChannelDataMap_id;
		detailFrag.mChannelDataMap_name = mChannelDataMap_name;
		fragTransaction.add(R.id.frame_layout, detailFrag);
		fragTransaction.addToBackStack("detail");
		fragTransaction.commit();
    }
    /**
     * Plays the selected 24/7 item directly in PlayerActivity, without opening a child view, then
     * records it in the used list file.
     */
    public void onAction247() {
    	IsSubMenu = false;
		IsDetailFragment = false;
		
    	M3UItem item = mM3UDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]);
    	
        Intent intent = new Intent(mContext, PlayerActivity.class);
        // The stream URL is Util.IPTV_SERVER_URL + "live/" + username + "/" + password + "/" + the
        // item's stream path. For example, a stream path of "123.ts" ends the URL with
        // "/live/<user>/<pass>/123.ts".
        String StringURL = Util.IPTV_SERVER_URL + "live/" + Util.IPTV_USERNAME + "/" + Util.IPTV_PASSWORD + "/" + item.getStreamURL();
        intent.putExtra("StreamURL", StringURL);
        mContext.startActivity(intent);
        
        // Semicolons in the text fields become commas, so the saved line still splits into its
        // five ';'-separated fields. This changes the tile's own item as well.
        if (item.getGroupTitle() != null)
        	item.setGroupTitle(item.getGroupTitle().replace(";", ","));
        
        if (item.getChannelName() != null)
        	item.setChannelName(item.getChannelName().replace(";", ","));

        if (item.getDescription() != null)
        	item.setDescription(item.getDescription().replace(";", ","));

        // String concatenation writes a null field as the text "null". The logo and the stream URL
        // are written without replacing semicolons.
        String content = item.getLogoURL() + ";" + item.getGroupTitle() + ";" + StringURL + ";" + item.getChannelName() + ";" + item.getDescription();
        Utils.writeFavoriteTxtList(Utils.USED_IPTV_TXT_FILENAME, content, mContext);
    }
}
