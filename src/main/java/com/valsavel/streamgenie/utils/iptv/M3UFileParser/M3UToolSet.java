package com.valsavel.streamgenie.utils.iptv.M3UFileParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an extended M3U playlist over HTTP.
 */
public class M3UToolSet {

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    /**
     * @return the playlist at the URL; an empty one when the URL is empty or can't be read
     */
    public static M3UFile load(String url) {
        M3UFile file = new M3UFile();
        if (url == null || url.isEmpty())
            return file;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
            parse(in, file);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Hands the header to onReadEXTM3U and each #EXTINF entry, with the stream on the line after it,
     * to onReadEXTINF. An attribute that is absent stays null.
     */
    public static void parse(BufferedReader in, M3UHandler handler) throws IOException {
        M3UItem item = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTM3U")) {
                handler.onReadEXTM3U(new M3UHead(line));
            } else if (line.startsWith("#EXTINF")) {
                item = new M3UItem();
                int comma = indexOfNameComma(line);
                Matcher m = ATTRIBUTE.matcher(comma < 0 ? line : line.substring(0, comma));
                while (m.find()) {
                    if (m.group(1).equals("tvg-id"))
                        item.setChannelID(m.group(2));
                    else if (m.group(1).equals("tvg-logo"))
                        item.setLogoURL(m.group(2));
                    else if (m.group(1).equals("group-title"))
                        item.setGroupTitle(m.group(2));
                }
                item.setChannelName(comma < 0 ? "" : line.substring(comma + 1).trim());
            } else if (item != null && !line.isEmpty() && !line.startsWith("#")) {
                item.setStreamURL(line);
                handler.onReadEXTINF(item);
                item = null;
            }
        }
    }

    // The name follows the first comma outside the quoted attribute values.
    private static int indexOfNameComma(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"')
                quoted = !quoted;
            else if (c == ',' && !quoted)
                return i;
        }
        return -1;
    }
}
