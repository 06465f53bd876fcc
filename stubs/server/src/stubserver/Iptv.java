// Stand-in for the IPTV server (iptv.streamhost.example): an account's playlist (get.php) and programme guide (xmltv.php).
package stubserver;

import java.io.IOException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Iptv {

    static final String SERVER = "http://iptv.streamhost.example/";
    static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");

    /** The channels of data/iptv_channels.txt as an extended M3U, for an account of data/iptv_accounts.txt only. */
    static String playlist(Map<String, String> form) throws IOException {
        if (!valid(form))
            return "";
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (String[] c : rows("iptv_channels.txt"))
            m3u.append("#EXTINF:-1 tvg-id=\"").append(c[0]).append("\" tvg-name=\"").append(c[1])
                    .append("\" tvg-logo=\"\" group-title=\"").append(c[2]).append("\",").append(c[1]).append('\n')
                    .append(SERVER).append("live/").append(form.get("username")).append('/')
                    .append(form.get("password")).append('/').append(c[3]).append(".ts\n");
        return m3u.toString();
    }

    /**
     * The XMLTV guide of the same channels. The programmes of data/iptv_guide.txt follow one another
     * hourly on their channel from the start of this hour (London time), so now is always covered.
     */
    static String guide(Map<String, String> form) throws IOException {
        if (!valid(form))
            return "";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (String[] c : rows("iptv_channels.txt"))
            xml.append("<channel id=\"").append(c[0]).append("\"><display-name>").append(c[1]).append("</display-name></channel>\n");
        ZonedDateTime first = ZonedDateTime.now(ZoneId.of("Europe/London")).truncatedTo(ChronoUnit.HOURS);
        Map<String, Integer> slots = new HashMap<>();
        for (String[] p : rows("iptv_guide.txt")) {
            ZonedDateTime start = first.plusHours(slots.merge(p[0], 1, Integer::sum) - 1);
            xml.append("<programme start=\"").append(XMLTV_TIME.format(start)).append("\" stop=\"")
                    .append(XMLTV_TIME.format(start.plusHours(1))).append("\" channel=\"").append(p[0])
                    .append("\"><title>").append(p[1]).append("</title><desc>").append(p[2]).append("</desc></programme>\n");
        }
        return xml.append("</tv>\n").toString();
    }

    private static boolean valid(Map<String, String> form) throws IOException {
        return StubServer.lines("iptv_accounts.txt").contains(form.get("username") + ";" + form.get("password"));
    }

    /** The ';'-separated fields of a data file's lines, its '#' comment lines left out. */
    private static List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : StubServer.lines(name))
            if (!line.isEmpty() && !line.startsWith("#"))
                rows.add(line.split(";"));
        return rows;
    }
}
