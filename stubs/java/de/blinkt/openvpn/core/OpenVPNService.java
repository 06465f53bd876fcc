// Stand-in for the VPN library's tunnel service, a device: no real tunnel; it walks the states up to CONNECTED,
// reports byte counts every 2 s while up, and NOPROCESS after stopVPN.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Locale;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

/**
 * Fakes a connection: startTunnel posts the state names 300 ms apart on the main looper,
 * countBytes then adds fixed byte counts every 2 s, and stopTunnel drops every pending post and
 * reports NOPROCESS. Unlike the library's service, a VpnService that runs the OpenVPN process,
 * this one opens no tunnel and carries no traffic.
 */
public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    private static final String[] STATES = {"CONNECTING", "WAIT", "AUTH", "GET_CONFIG", "ASSIGN_IP", "ADD_ROUTES", "CONNECTED"};
    private static final long STEP_MS = 300, COUNT_MS = 2000;

    /** The one tunnel of the device, whichever service instance drives it. */
    private static Handler tunnel;
    private static long bytesIn, bytesOut;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            stopTunnel();
            stopSelf();
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(this, intent.getStringExtra(LaunchVPN.EXTRA_KEY));
        if (profile == null)
            stopSelf();
        else
            startTunnel(profile);
        return START_NOT_STICKY;
    }

    private void startTunnel(final VpnProfile profile) {
        stopTunnel();
        tunnel = new Handler(Looper.getMainLooper());
        bytesIn = bytesOut = 0;
        final String server = profile.mServerName + ":" + profile.mServerPort + (profile.mUseUdp ? " (udp)" : " (tcp)");
        VpnStatus.setConnectedVPN(profile.getUUIDString());
        for (int i = 0; i < STATES.length; i++) {
            final String state = STATES[i];
            tunnel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean up = state.equals("CONNECTED");
                    VpnStatus.updateState(state, state + " " + server,
                            up ? ConnectionStatus.LEVEL_CONNECTED : ConnectionStatus.LEVEL_CONNECTING);
                    if (up) {
                        ProfileManager.setConnectedVpnProfile(OpenVPNService.this, profile);
                        tunnel.postDelayed(countBytes, COUNT_MS);
                    }
                }
            }, STEP_MS * i);
        }
    }

    /** While up, the tunnel carries a little keep-alive and DNS traffic. */
    private static final Runnable countBytes = new Runnable() {
        @Override
        public void run() {
            bytesIn += 1536;
            bytesOut += 640;
            VpnStatus.updateByteCount(bytesIn, bytesOut);
            tunnel.postDelayed(this, COUNT_MS);
        }
    };

    private static void stopTunnel() {
        if (tunnel == null)
            return;
        tunnel.removeCallbacksAndMessages(null);
        tunnel = null;
        VpnStatus.updateState("NOPROCESS", "No process running", ConnectionStatus.LEVEL_NOT_CONNECTED);
    }

    /** Bytes as B/KiB/MiB/GiB; a speed (bytes per second) as bit/kbit/Mbit/Gbit. */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        // The res argument is ignored here, while the library takes its unit names from the app's
        // resources.
        double value = speed ? bytes * 8 : bytes;
        int unit = speed ? 1000 : 1024;
        String[] names = speed ? new String[]{"bit", "kbit", "Mbit", "Gbit"} : new String[]{"B", "KiB", "MiB", "GiB"};
        int i = 0;
        while (value >= unit && i < names.length - 1) {
            value /= unit;
            i++;
        }
        return i == 0 ? (long) value + " " + names[0] : String.format(Locale.US, "%.1f %s", value, names[i]);
    }
}
