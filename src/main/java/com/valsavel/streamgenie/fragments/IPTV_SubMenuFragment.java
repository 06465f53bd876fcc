/*
 * Shows the IPTV items handed over by the parent IPTVFragment as a grid with four items per row
 * under one header, and then drives it with remote-control keys, touches and the active-button
 * click. Before onActivityCreated runs, the caller fills mParentFragment, mSubListList, mSubMap
 * and the two channel maps. onActivityCreated splits the item list into rows. Key handling moves
 * the selection with the base fragment's move helpers. onRunAction looks up the selected item's
 * group title in mSubMap and opens an IPTV_DetailFragment over this view. While that detail
 * fragment is open, dispatchKeyEvent passes every key to it.
 */
package com.valsavel.streamgenie.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UItem;
import com.valsavel.streamgenie.utils.iptv.XMLParser.ChannelItem;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IPTV_SubMenuFragment extends BaseFragment
{
    /**
     * Copied into the detail fragment by onRunAction; it defaults to the movie action of
     * IPTVFragment.
     */
    public int ACTION = IPTVFragment.IPTV_ACTION_MOVIE;

    public IPTVFragment mParentFragment;
    /**
     * Flat list of items that onActivityCreated cuts into rows; when it is null, no rows are built
     * and only the header title is added.
     */
    public List<M3UItem> mSubListList;
    /**
     * Keyed by group title; onRunAction uses it to find every item in the selected item's group,
     * and gets null when the title has no entry.
     */
    public HashMap<String, M3UItem[]> mSubMap;
    /**
     * Both channel maps are passed unchanged to the detail fragment.
     */
    public HashMap<String, ArrayList<ChannelItem>> mChannelDataMap_id;
    public HashMap<String, ArrayList<ChannelItem>> mChannelDataMap_name;

    /**
     * Set by onRunAction; dispatchKeyEvent forwards keys to it while IsDetailFragment is true.
     */
    private IPTV_DetailFragment detailFrag;

    public IPTV_SubMenuFragment()
    {
        super();
        // These lists are created once here and only appended to in onActivityCreated.
        mIPTVSubTitleList = new ArrayList<>();
        mM3USubDataList   = new ArrayList<>();
        IsDetailFragment = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_iptv, container, false);
        mListView = (LinearLayout) view.findViewById(R.id.listview_main);
        mListView.setOnTouchListener(mTouchListener());
        mLayoutContainer = (RelativeLayout) view.findViewById(R.id.main_container);
        mActiveBtn = (LinearLayout) view.findViewById(R.id.active_layout);

        // The default logo covers loading, an empty URI and a failed load; RGB_565 stores 2 bytes
        // per pixel instead of the 4 that ARGB_8888 uses.
        mOpt = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The disk cache is 1024 * 1024 bytes (1 MiB), and LIFO loads the most recently requested
        // images first, which suits fast scrolling.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        mImgLoader.init(config);
        mListView.setFocusableInTouchMode(true);
        mListView.requestFocus();

        mListView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Back on key release restores the parent's own container and clears its submenu
                // and detail flags; returning false leaves the event for other handlers too.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK))
                {
                    mParentFragment.mLayoutContainer.setVisibility(View.VISIBLE);
                    mParentFragment.IsSubMenu = false;
                    mParentFragment.IsDetailFragment = false;
                }

                return false;
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        IsSubMenu = true;

        // The header title goes first and each row adds one "", so the title list always holds one
        // entry more than the row list.
        mIPTVSubTitleList.add("UK Live TV");

        // Example with 10 items: the row is flushed at i = 4 and i = 8, giving rows of 4, 4 and 2,
        // and the last row is added after the loop.
        int itemsPerRow = 4;
        List<M3UItem> rowItems = new ArrayList<>();

        if (mSubListList != null)
        {
            for (int i = 0; i < mSubListList.size(); i++)
            {
                if ((i != 0) && (i % itemsPerRow == 0))
                {
                    mM3USubDataList.add(rowItems);
                    mIPTVSubTitleList.add("");
                    rowItems = new ArrayList<>();
                }

                rowItems.add(mSubListList.get(i));
            }

            // This is false only when mSubListList is empty, because the loop always leaves the
            // last row (full or partial) unflushed.
            if (rowItems.size() != 0)
            {
                mM3USubDataList.add(rowItems);
                mIPTVSubTitleList.add("");
            }
        }

        mActiveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the menu is not active, the first click only activates it. Later clicks
                // open the selected item, once a row is selected.
                if (mContext.CURRENT_MENU_ID_ACTIVE)
                {
                    if (CURRENT_ITEM_ID[0] > -1)
                        onRunAction();
                }
                else
                    mContext.onActiveMenuItem();
            }
        });

        addVerticalLayout(mListView);
    }

    /**
     * Always returns true, so the host treats every key as consumed; only key releases move the
     * selection.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (IsDetailFragment)
        {
            if (detailFrag != null)
                detailFrag.dispatchKeyEvent(event);

            return true;
        }

        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP on the first row hands focus back to the menu instead of moving the
                    // selection.
                    if (CURRENT_ITEM_ID[0] == 0)
                        mContext.onDeactiveMenuItem();
                    else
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
                    // When no row is selected yet (index -1), the first press moves down to make a
                    // selection instead of opening anything.
                    if (mContext.CURRENT_MENU_ID_ACTIVE)
                    {
                        if (CURRENT_ITEM_ID[0] > -1)
                            onRunAction();
                        else
                            onMoveDownToTop();
                    }
                    break;

                default:
                    break;
            }
        }

        return true;
    }

    /**
     * CURRENT_ITEM_ID[0] is the row and [1] the column in mM3USubDataList, so a selection must
     * exist before this runs. This container is hidden before the detail fragment is added to
     * frame_layout, and the "detail" back-stack entry lets Back remove it.
     */
    public void onRunAction()
    {
        IsDetailFragment = true;
        mLayoutContainer.setVisibility(View.INVISIBLE);

        FragmentManager fragMan = mContext.getFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();

        detailFrag = new IPTV_DetailFragment();
        detailFrag.mM3UItems = mSubMap.get(mM3USubDataList.get(CURRENT_ITEM_ID[0]).get(CURRENT_ITEM_ID[1]).getGroupTitle());
        detailFrag.ACTION = ACTION;
        detailFrag.mParentLayout = mLayoutContainer;
        detailFrag.mParentFragment = mParentFragment;
        detailFrag.mSubMenuFragment = this;
        detailFrag.mChannelDataMap_id = mChannelDataMap_id;
        detailFrag.mChannelDataMap_name = mChannelDataMap_name;

        fragTransaction.add(R.id.frame_layout, detailFrag);
        fragTransaction.addToBackStack("detail");
        fragTransaction.commit();
    }
}
