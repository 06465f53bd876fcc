// Stand-in for the VPN library's settings page: lists the stored VPN profiles and their servers.
package de.blinkt.openvpn.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;

/**
 * Unlike the library's settings page of preferences, this stub shows only a read-only text list of
 * the stored profiles.
 */
public class GeneralSettings extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder("VPN settings\n\nProfiles:");
        for (VpnProfile p : ProfileManager.getInstance(getActivity()).profiles.values())
            text.append("\n").append(p.mName).append("  ").append(p.mServerName).append(':').append(p.mServerPort)
                    .append(p.mUseUdp ? " udp" : " tcp");
        TextView view = new TextView(getActivity());
        view.setPadding(48, 48, 48, 48);
        view.setTextSize(18);
        view.setBackgroundColor(0xFF263238);
        view.setText(text);
        return view;
    }
}
