// Stand-in endpoints of the app's device server (www.mediahost.example): the playlist a client is given,
// the devices' last-online times, and the operator's messages.
package stubserver;

import java.io.IOException;
import java.util.Map;

class Shell {

    /** The playlist URL (with its IPTV credentials) kept for the client in data/playlists.txt ("client;url"). */
    static String playlist(Map<String, String> form) throws IOException {
        for (String line : StubServer.lines("playlists.txt")) {
            String[] parts = line.split(";", 2);
            if (parts.length == 2 && parts[0].equals(form.get("Client")))
                return parts[1];
        }
        return "";
    }

    /** Records when a device was last online, in data/lastonline.log. */
    static String lastOnline(Map<String, String> form) throws IOException {
        StubServer.append("lastonline.log", form.get("DeviceID") + ";" + form.get("MacAddress") + ";" + form.get("OnlineDate"));
        return "success";
    }

    /** "1" while data/messages.txt holds a message for the device (its id, or * for every device). */
    static String checkMessage(Map<String, String> form) throws IOException {
        for (String line : StubServer.lines("messages.txt"))
            if (line.equals("*") || line.equals(form.get("DeviceID")))
                return "1";
        return "0";
    }
}
