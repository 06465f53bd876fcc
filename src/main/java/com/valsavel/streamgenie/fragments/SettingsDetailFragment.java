/*
 * Lists the installed apps that are neither system apps nor updated system apps in an eight-column
 * grid, shows the selected app's icon, label, package and process in a header, and launches that
 * app. One index, CURRENT_CONTENT_ID, is shared by everything: the key handler and grid clicks
 * change it through selectFocus, the adapter reads it to highlight one cell, and selectFocus sets
 * mCurrentItem from it, which onRunAction launches. pm is obtained in onCreate because init,
 * called from onCreateView, needs it. Enter, a double tap on the same cell, or a tap on the header
 * icon starts the app.
 */
package com.valsavel.streamgenie.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SettingsDetailFragment extends BaseFragment
{
    private ImageView mImgViewTitle;

    private ImageLoader mImgLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOpt;

    private GridView mGridViewContent;
    private GridView mGridViewTitle;

    private AppsListAdapter mContentAdapter;

    private RelativeLayout mMenu;

    private TextView mGroupTitle;
    private TextView mTxtTitle;
    private TextView mTxtDescription;

    private List<ApplicationInfo> installedApps;

    /**
     * Position in installedApps and the grid; it is kept within 0 to count - 1 by the key handler.
     */
    private int CURRENT_CONTENT_ID = 0;

    private PackageManager pm;

    private ApplicationInfo mCurrentItem;

    /**
     * Together with mLastPosition, used to spot a second tap on the same cell within the
     * double-tap timeout.
     */
    private long mLastClickTime = 0;
    private int mLastPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fetched here so it is ready before onCreateView calls init and the adapter asks for
        // labels and icons.
        pm = mContext.getPackageManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings_detail, container, false);
        mMenu = (RelativeLayout) view.findViewById(R.id.menu_bg);
        mGroupTitle = (TextView) view.findViewById(R.id.group_title);
        mGridViewContent = (GridView) view.findViewById(R.id.grid_content);
        mGridViewTitle = (GridView) view.findViewById(R.id.grid_category);
        mTxtTitle = (TextView) view.findViewById(R.id.textview_title_title);
        mTxtDescription = (TextView) view.findViewById(R.id.textview_title_description);
        mImgViewTitle = (ImageView) view.findViewById(R.id.imageview_tilte_logo);
        // The unit is pixels, so text scales with screen height. For example, on a 1080 px tall
        // screen the title is 1080 / 25 = 43 px (integer division). Smaller screens use the larger
        // fractions below.
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 25);
        mGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 24);
        mTxtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 32);

        if (!Utils.isLargeThanTablet(mContext))
        {
            // On screens smaller than a tablet the larger fractions apply, for example 1080 / 19 =
            // 56 px for the title.
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 19);
            mGroupTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 18);
            mTxtDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 25);
        }

        // A tap on empty space toggles the menu between active and inactive.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mContext.CURRENT_MENU_ID_ACTIVE) {
                    mContext.onActiveMenuItem();
                } else {
                    mContext.onDeactiveMenuItem();
                }
            }
        });

        init();

        return view;
    }

    /**
     * Up and down step by 8 because the grid has 8 columns. With 20 apps at index 5, DOWN moves to
     * 13; at 13 it stays, since 20 > 21 is false. LEFT and RIGHT step by one, so they wrap across
     * row ends (8 goes to 7). selectFocus runs even when the index is unchanged, which redraws the
     * header. Always returns true.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (CURRENT_CONTENT_ID - 8 >= 0)
                        CURRENT_CONTENT_ID -= 8;
                    selectFocus(CURRENT_CONTENT_ID);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if ((mContentAdapter != null) && (mContentAdapter.getCount() > CURRENT_CONTENT_ID + 8))
                        CURRENT_CONTENT_ID += 8;
                    selectFocus(CURRENT_CONTENT_ID);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (CURRENT_CONTENT_ID > 0)
                        CURRENT_CONTENT_ID -= 1;
                    selectFocus(CURRENT_CONTENT_ID);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if ((mContentAdapter != null) && (mContentAdapter.getCount() - 1 > CURRENT_CONTENT_ID))
                        CURRENT_CONTENT_ID += 1;
                    selectFocus(CURRENT_CONTENT_ID);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    onRunAction();
                    break;
            }
        }
        return true;
    }

    public void init() {
        // The column count must match the step of 8 used by UP and DOWN in dispatchKeyEvent.
        mGridViewContent.setNumColumns(8);

        // Square sized to one grid column minus 6 dp; for example, on a 1920 px wide screen at
        // density 2: 1920 / 8 - 12 = 228 px.
        mImgViewTitle.getLayoutParams().width = Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6.0F, mContext);
        mImgViewTitle.getLayoutParams().height = Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6.0F, mContext);
        mImgViewTitle.requestLayout();

        mGridViewTitle.setVisibility(View.GONE);

        // Flags 0 asks for no extra metadata; the filter below keeps only apps with neither system
        // flag.
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        installedApps = new ArrayList<>();

        // Only apps that are neither system apps nor updated system apps
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                installedApps.add(app);
            }
        }

        mContentAdapter = new AppsListAdapter(mContext, installedApps);
        mGridViewContent.setAdapter(mContentAdapter);
        // When the menu is inactive, a click only activates it and does not update the double-tap
        // state. When it is active, a second click on the same cell within the timeout launches
        // the app; any other click just selects.
        mGridViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mContext.CURRENT_MENU_ID_ACTIVE) {
                    long clickTime = System.currentTimeMillis();

                    if ((clickTime - mLastClickTime < ViewConfiguration.getDoubleTapTimeout()) && position == mLastPosition)
                        onRunAction();
                    else
                        selectFocus(position);

                    mLastClickTime = clickTime;
                    mLastPosition = position;
                } else {
                    mContext.onActiveMenuItem();
                }
            }
        });

        mImgViewTitle .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRunAction();
            }
        });

        // With no apps the header stays unchanged, because mCurrentItem remains null.
        selectFocus(0);
    }

    /**
     * Stores the index, then redraws the grid so the highlight moves. The selection scroll is
     * posted 100 ms later and reads CURRENT_CONTENT_ID when it runs, so rapid presses scroll to
     * the latest index. The header is refreshed from installedApps.
     */
    public void selectFocus(int position) {
        CURRENT_CONTENT_ID = position;

        if (mContentAdapter != null) {
            mContentAdapter.notifyDataSetChanged();

            mGridViewContent.postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    mGridViewContent.setSelection(CURRENT_CONTENT_ID);
                }
            }, 100);
        }

        // When the list is empty, mCurrentItem keeps its previous value.
        if (installedApps.size() > 0)
            mCurrentItem = installedApps.get(position);

        if (mCurrentItem != null) {
            mTxtTitle.setText(pm.getApplicationLabel(mCurrentItem));
            mTxtDescription.setText("Package: " + mCurrentItem.packageName + "\nProcess: " + mCurrentItem.processName);
            mImgViewTitle.setImageDrawable(pm.getApplicationIcon(mCurrentItem));
        }
    }

    /**
     * Does nothing until a selection exists; any exception while launching is caught and shown as
     * a toast, and request code 1 is passed with the launch.
     */
    private void onRunAction() {
        if (mCurrentItem != null) {
            try {
                startActivityForResult(mContext.getPackageManager().getLaunchIntentForPackage(mCurrentItem.packageName), 1);
            } catch (Exception e) {
                Utils.Toast(mContext, "Sorry, cannot run the SYSTEM SERVICE.");
            }
        }
    }

    /**
     * Inner class so it can read pm and CURRENT_CONTENT_ID from the fragment; each recycled row
     * view keeps its holder in its tag, so the views are looked up only when the row is first
     * inflated.
     */
    public class AppsListAdapter extends BaseAdapter {
        public List<ApplicationInfo> mList;
        private Activity activity;

        public AppsListAdapter(Activity context, List<ApplicationInfo> list) {
            super();
            mList = list;
            activity = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContentViewHolder holder;
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item, null);

                holder = new ContentViewHolder();
                holder.mImg = (ImageView) v.findViewById(R.id.logo);
                holder.mTxtTitle = (TextView) v.findViewById(R.id.name);
                holder.mContainer = (LinearLayout) v.findViewById(R.id.linearlayout_item_container);

                v.setTag(holder);
            } else {
                holder = (ContentViewHolder) v.getTag();
            }

            ApplicationInfo app = mList.get(position);
            CharSequence label = pm.getApplicationLabel(app);
            Drawable icon = pm.getApplicationIcon(app);

            holder.mImg.setImageDrawable(icon);
            // Same size as the header icon, one column width minus 6 dp.
            holder.mImg.getLayoutParams().width = Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6.0F, mContext);
            holder.mImg.getLayoutParams().height = Utils.DEVICE_WIDTH / 8 - Utils.convertDpToPixels(6.0F, mContext);
            holder.mImg.requestLayout();
            // The alpha byte 80 hex (128 of 255) makes the white behind each icon about half
            // transparent.
            holder.mImg.setBackgroundColor(Color.parseColor("#80FFFFFF"));

            // Only the cell at CURRENT_CONTENT_ID gets the highlight; every other cell is reset to
            // transparent, which matters because views are reused.
            if (position == CURRENT_CONTENT_ID)
                holder.mContainer.setBackgroundColor(getResources().getColor(R.color.colorHighLight));
            else {
                holder.mContainer.setBackgroundColor(Color.TRANSPARENT);
            }

            holder.mTxtTitle.setText(label);
            holder.mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 29);

            if (!Utils.isLargeThanTablet(mContext))
                holder.mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.DEVICE_HEIGHT / 22);

            // The label is set and sized but then hidden, so the grid shows icons only.
            holder.mTxtTitle.setVisibility(View.GONE);

            return v;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return (null == mList) ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ContentViewHolder {
            public LinearLayout mContainer;
            public ImageView mImg;
            public TextView mTxtTitle;
        }
    }
}
