// Stand-in for the VPN library's status hub: the tunnel's last state, log line and byte counts, passed on to listeners.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the last state, message, level and byte counts and passes each update on to the registered
 * listeners. This stub always passes 0 as localizedResId, where the library passes a string
 * resource for the state.
 */
public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS", lastMessage = "", lastConnectedUuid = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOT_CONNECTED;
    private static long lastIn, lastOut;

    /** A new listener hears the current state at once. */
    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
        listener.updateState(lastState, lastMessage, 0, lastLevel);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
        listener.updateByteCount(lastIn, lastOut, 0, 0);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    static void updateState(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        for (StateListener l : stateListeners)
            l.updateState(state, message, 0, level);
    }

    static void updateByteCount(long in, long out) {
        long diffIn = in - lastIn, diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener l : byteCountListeners)
            l.updateByteCount(in, out, diffIn, diffOut);
    }

    /** A new connection: its byte counts start from zero. */
    static void setConnectedVPN(String uuid) {
        lastConnectedUuid = uuid;
        lastIn = lastOut = 0;
        for (StateListener l : stateListeners)
            l.setConnectedVPN(uuid);
    }

    public static boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOT_CONNECTED;
    }

    public static String getLastConnectedVPNProfile() {
        return lastConnectedUuid;
    }

    /**
     * The context is ignored here and only the raw last message is returned, where the library
     * uses the context to put the localized state in front of it.
     */
    public static String getLastCleanLogMessage(Context context) {
        return lastMessage;
    }

    public static void logException(Exception e) {
        lastMessage = e.toString();
        Log.e("VpnStatus", lastMessage, e);
    }
}
