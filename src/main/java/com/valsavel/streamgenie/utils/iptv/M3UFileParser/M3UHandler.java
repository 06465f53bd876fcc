package com.valsavel.streamgenie.utils.iptv.M3UFileParser;

/**
 * Extended M3U file to parse.
 *
 */
public interface M3UHandler {

    /**
     * Receives each parsed EXTINF entry. The playlist header goes to onReadEXTM3U.
     */
    public void onReadEXTINF(M3UItem m3uitem);

    public void onReadEXTM3U(M3UHead m3uhead);

}
