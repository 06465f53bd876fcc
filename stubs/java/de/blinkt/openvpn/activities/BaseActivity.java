// Stand-in for the VPN library's base activity of its screens: a plain Activity.
package de.blinkt.openvpn.activities;

import android.app.Activity;

public class BaseActivity extends Activity {
}
