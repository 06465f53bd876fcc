/*
 * Shows a row of five settings tiles (VPN, network, installed apps, app settings, system) and lets
 * D-pad keys or clicks pick one. CURRENT_ITEM_ID is the shared selection state: listeners and keys
 * change it, onSetHighlight redraws every tile from it, and onAction opens the screen it points
 * to. Clicks act only while the host context's CURRENT_MENU_ID_ACTIVE flag is set; otherwise they
 * ask the host to activate the menu first. The apps tile stacks a SettingsDetailFragment over the
 * hidden tile area, and key events are then forwarded to it. The constructor fills static fields
 * of the VPN activity before that activity can be launched.
 */
package com.valsavel.streamgenie.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.utils.Constants;
import com.valsavel.streamgenie.utils.Utils;

import de.blinkt.openvpn.activities.CustomizedVPNMainActivity;

public class SettingsFragment extends BaseFragment
{
    /**
     * Tile layouts, one per tile, that onSetHighlight zooms to mark the selected one.
     */
    public LinearLayout  mLayoutVPN, mLayoutNetwork;
    public LinearLayout  mLayoutApps, mLayoutAppSettings;
    public LinearLayout  mLayoutSystem;
    /**
     * Tile icons that take clicks and switch between normal and "over" drawables when selected.
     */
    public ImageView mImgVPN, mImgNetwork;
    public ImageView mImgApps, mImgAppSettings;
    public ImageView mImgSystem;

    /**
     * Selected tile index: -1 means none, 0 VPN, 1 network, 2 installed apps, 3 app settings, 4
     * system; arrow keys keep it within 0..4 once it is set.
     */
    public  int                   CURRENT_ITEM_ID = -1;
    /**
     * Created by onAction for index 2; dispatchKeyEvent forwards keys to it while IsDetailFragment
     * is true.
     */
    private SettingsDetailFragment detailFrag;
    /**
     * Writes the static settings of CustomizedVPNMainActivity on each construction, so they are in
     * place before onAction index 0 starts that activity.
     */
    public SettingsFragment()
    {
        // custom vpn settings here
        CustomizedVPNMainActivity.DEVICEID_FOLDER = "http://www.service.example/DeviceID/DeviceIDStreamgenieV5/";
        CustomizedVPNMainActivity.VPN_PRICE_LABEL = "Only: $2.99/month";
        CustomizedVPNMainActivity.VPN_STRIPE_PUBLISHABLE_KEY = "";
        CustomizedVPNMainActivity.VPN_CHARGE_URL = "http://www.service.example/DeviceID/DeviceIDStreamgenieV5/";
        CustomizedVPNMainActivity.CLIENT = Constants.BASE_FOLDER;
        CustomizedVPNMainActivity.PAY_MODE = "stripe";
        // Device identity is copied from Utils at construction time, so values assigned in Utils
        // later are not seen by the VPN activity.
        CustomizedVPNMainActivity.MacAddress = Utils.MacAddress;
        CustomizedVPNMainActivity.DeviceID = Utils.DeviceID;
        // Overrides the CLIENT value set above for one folder name, the same mapping RequestTrial
        // uses for its Client form field.
        if(Constants.BASE_FOLDER.equals("appy"))
            CustomizedVPNMainActivity.CLIENT = "FissNew";
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching; the framework adds the returned view to container itself.
        View   rootView  = inflater.inflate(R.layout.fragment_settings, container, false);
        mImgVPN = (ImageView) rootView.findViewById(R.id.imageview_vpn);
        mImgNetwork = (ImageView) rootView.findViewById(R.id.imageview_network);
        mImgApps = (ImageView) rootView.findViewById(R.id.imageview_apps);
        mImgAppSettings = (ImageView) rootView.findViewById(R.id.imageview_appsettings);
        mImgSystem = (ImageView) rootView.findViewById(R.id.imageview_system);

        // Kept so onAction can hide the tile area when the detail fragment is added to
        // frame_layout.
        mLayoutContainer = (RelativeLayout) rootView.findViewById(R.id.main_container);
		mLayoutVPN = (LinearLayout) rootView.findViewById(R.id.linearlayout_vpn);
        mLayoutNetwork = (LinearLayout) rootView.findViewById(R.id.linearlayout_network);
        mLayoutApps = (LinearLayout) rootView.findViewById(R.id.linearlayout_apps);
        mLayoutAppSettings = (LinearLayout) rootView.findViewById(R.id.linearlayout_appsettings);
        mLayoutSystem = (LinearLayout) rootView.findViewById(R.id.linearlayout_system);
        // Tapping the background toggles the host menu: it activates when inactive and deactivates
        // when active.
        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!mContext.CURRENT_MENU_ID_ACTIVE)
                    mContext.onActiveMenuItem();
                else
                    mContext.onDeactiveMenuItem();
            }
        });
        // On first creation CURRENT_ITEM_ID is -1, so no tile is highlighted; a kept index is
        // redrawn as selected.
        onSetHighlight();
        return  rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Clears detail mode so keys go to this fragment's own handling after the activity is
        // created again.
        IsDetailFragment = false;

        // All five tile listeners follow one pattern: while the menu is active a click sets that
        // tile's index, redraws and runs its action at once; while inactive the click only
        // activates the menu. Example: clicking the network icon with the menu active sets index 1
        // and opens wireless settings.
        mImgVPN.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mContext.CURRENT_MENU_ID_ACTIVE)
                {
                    CURRENT_ITEM_ID = 0;
                    onSetHighlight();
                    onAction();
                }
                else
                    mContext.onActiveMenuItem();
            }
        });

        mImgNetwork.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mContext.CURRENT_MENU_ID_ACTIVE)
                {
                    CURRENT_ITEM_ID = 1;
                    onSetHighlight();
                    onAction();
                }
                else
                    mContext.onActiveMenuItem();
            }
        });
        mImgApps.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mContext.CURRENT_MENU_ID_ACTIVE)
                {
                    CURRENT_ITEM_ID = 2;
                    onSetHighlight();
                    onAction();
                }
                else
                    mContext.onActiveMenuItem();
            }
        });
        mImgAppSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mContext.CURRENT_MENU_ID_ACTIVE)
                {
                    CURRENT_ITEM_ID = 3;
                    onSetHighlight();
                    onAction();
                }
                else
                    mContext.onActiveMenuItem();
            }
        });
        mImgSystem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mContext.CURRENT_MENU_ID_ACTIVE)
                {
                    CURRENT_ITEM_ID = 4;
                    onSetHighlight();
                    onAction();
                }
                else
                    mContext.onActiveMenuItem();
            }
        });
    }

    /**
     * Returns true for every event, so each key is consumed whether handled or not. In detail mode
     * the event goes to detailFrag and its result is ignored; otherwise only ACTION_UP acts,
     * giving one step per key release.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (IsDetailFragment)
            detailFrag.dispatchKeyEvent(event);
        else
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                switch (event.getKeyCode())
                {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right stops at 4; from -1 it moves to 0, which selects the VPN tile.
                        if(CURRENT_ITEM_ID<4)
                        {
                            CURRENT_ITEM_ID++;
                            onSetHighlight();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left stops at 0 and does nothing while no tile is selected (-1).
                        if(CURRENT_ITEM_ID>0)
                        {
                            CURRENT_ITEM_ID--;
                            onSetHighlight();
                        }
                        break;

                    // Up leaves the tile row by deactivating the host menu; the selection index is
                    // kept.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        mContext.onDeactiveMenuItem();
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down only enters the row when nothing is selected, picking the VPN tile.
                        if(CURRENT_ITEM_ID==-1)
                        {
                            CURRENT_ITEM_ID=0;
                            onSetHighlight();
                        }
                        break;

                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Enter or center detaches all five click listeners before acting; they
                        // are set again only in onActivityCreated.
                        mImgVPN.setOnClickListener(null);
                        mImgNetwork.setOnClickListener(null);
                        mImgSystem.setOnClickListener(null);
                        mImgAppSettings.setOnClickListener(null);
                        mImgApps.setOnClickListener(null);

                        // With CURRENT_ITEM_ID at -1, onAction falls to its default and opens
                        // nothing.
                        onAction();
                        break;
                }
            }
        }
        return true;
    }
    /**
     * Resets all five icons and scales to normal, then gives the tile at CURRENT_ITEM_ID its
     * "over" drawable and a 1.1 zoom; any other index, including -1, leaves every tile plain.
     */
    public void onSetHighlight()
    {
        mImgVPN.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.vpn));
        mImgNetwork.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.connection));
        mImgApps.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.installedapps));
        mImgAppSettings.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.settingsapps));
        mImgSystem.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.system));

        Utils.setZoomAnimForCenter(mLayoutVPN, 1.f, 1.f);
        Utils.setZoomAnimForCenter(mLayoutNetwork, 1.f, 1.f);
        Utils.setZoomAnimForCenter(mLayoutApps, 1.f, 1.f);
        Utils.setZoomAnimForCenter(mLayoutAppSettings, 1.f, 1.f);
        Utils.setZoomAnimForCenter(mLayoutSystem, 1.f, 1.f);

        switch (CURRENT_ITEM_ID)
        {
            case 0:
                mImgVPN.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.vpnover));
                Utils.setZoomAnimForCenter(mLayoutVPN, 1.1f, 1.1f);
                break;
            case 1:
                mImgNetwork.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.connectionover));
                Utils.setZoomAnimForCenter(mLayoutNetwork, 1.1f, 1.1f);
                break;
            case 2:
                mImgApps.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.installedappsover));
                Utils.setZoomAnimForCenter(mLayoutApps, 1.1f, 1.1f);
                break;
            case 3:
                mImgAppSettings.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.settingsappsover));
                Utils.setZoomAnimForCenter(mLayoutAppSettings, 1.1f, 1.1f);
                break;
            case 4:
                mImgSystem.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.systemover));
                Utils.setZoomAnimForCenter(mLayoutSystem, 1.1f, 1.1f);
                break;
            default:
                break;
        }
    }
    
    /**
     * Opens the target for CURRENT_ITEM_ID: the VPN activity or a system screen through a
     * framework Settings action, except index 2, which stays inside the app.
     */
    public void onAction()
    {
        switch (CURRENT_ITEM_ID)
        {
            case 0:	// VPN
                startActivity(new Intent(mContext, CustomizedVPNMainActivity.class));
                break;
                
            case 1:	// WIFI
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                break;
            case 2:	// APPS
                // Set before the transaction so dispatchKeyEvent forwards keys to detailFrag from
                // now on; the tile area is hidden so only the detail view shows.
                IsDetailFragment = true;
                mLayoutContainer.setVisibility(View.INVISIBLE);
                FragmentManager     fragMan         = getFragmentManager();
                FragmentTransaction fragTransaction = fragMan.beginTransaction();

                detailFrag = new SettingsDetailFragment();
                fragTransaction.add(R.id.frame_layout, detailFrag);
                // Added to the back stack under "detail", so the Back key can pop this
                // transaction.
                fragTransaction.addToBackStack("detail");
                fragTransaction.commit();
                break;
                
            case 3:	// APP - SETTINGS
                startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                break;

            case 4:	// System Settings
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                break;
            default:
                break;
        }
    }
    
}
