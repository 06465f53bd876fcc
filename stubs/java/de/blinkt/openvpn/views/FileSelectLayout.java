// Stand-in for the VPN library's file chooser row (named as a type only; never shown).
package de.blinkt.openvpn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FileSelectLayout extends LinearLayout {
    public FileSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
