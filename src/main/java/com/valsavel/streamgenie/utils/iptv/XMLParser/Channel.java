/*
 * Holds one guide channel's id and display name, both defaulting to empty strings.
 * ChannelItemParser fills one per channel element and records the pair in its id-to-name map when
 * that element closes.
 */
package com.valsavel.streamgenie.utils.iptv.XMLParser;

/**
 * Channel class used for IPTV guide.
 *
 */
public class Channel {

    // Basic Info
    private String mChannelID = "";
    private String mChannelName = "";

    public Channel() {
        this.mChannelID = "";
        this.mChannelName = "";
    }

    public Channel(String id, String name) {
        this.mChannelID = id;
        this.mChannelName = name;
    }

    // Getter and Setter
    public void setmChannelID(String id) {
        this.mChannelID = id;
    }

    public String getmChannelID() {
        return mChannelID;
    }

    public void setmChannelName(String name) {
        this.mChannelName = name;
    }

    public String getmChannelName() {
        return mChannelName;
    }

}
