package com.valsavel.streamgenie.utils.iptv.M3UFileParser;

/**
 * The #EXTM3U header line of a playlist.
 */
public class M3UHead {

    private final String line;

    public M3UHead(String line) {
        this.line = line;
    }

    @Override
    public String toString() {
        return line;
    }
}
