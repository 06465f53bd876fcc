/*
 * A mutable holder for one playlist entry, filled by the M3U parser through its setters and read
 * back through its getters; every field is null until it is set.
 */
package com.valsavel.streamgenie.utils.iptv.M3UFileParser;

/**
 * One #EXTINF entry of an extended M3U playlist.
 */
public class M3UItem {

    /**
     * Taken from the group-title attribute, and stays null when the entry has none.
     */
    private String groupTitle;
    private String channelName;
    /**
     * Taken from the tvg-logo attribute, and stays null when the entry has none.
     */
    private String logoURL;
    /**
     * The shown parser never sets this field, so it stays null for the items it builds.
     */
    private String description;
    private String streamURL;
    /**
     * Taken from the tvg-id attribute, and stays null when the entry has none.
     */
    private String channelID;

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }
}
