/*
 * Holds one programme entry of the IPTV guide: the channel id and resolved channel name, the start
 * and stop times as raw attribute strings, and a title and description. ChannelItemParser creates
 * one per programme element. It sets the id, name and times from the element's attributes, and the
 * title and description from its child elements.
 */
package com.valsavel.streamgenie.utils.iptv.XMLParser;

/**
 * Channel Item class used for IPTV guide.
 *
 */
public class ChannelItem {

    // Basic Info
    private String mChannelID = "";
    private String mChannelName = "";
    /**
     * Kept as the raw text of the start attribute, and nothing in this class parses it into a
     * time.
     */
    private String mStartTime = "";
    private String mStopTime = "";
    private String mTitle = "";
    private String mDesc = "";

    public ChannelItem() {
        this.mChannelID = "";
        this.mChannelName = "";
        this.mStartTime = "";
        this.mStopTime = "";
        this.mTitle = "";
        this.mDesc = "";
    }

    /**
     * The six values are stored as given with no null check, so passing null replaces the
     * empty-string defaults.
     */
    public ChannelItem(String channelid, String channelName, String startTime, String stopTime, String title, String desc) {
        this.mChannelID = channelid;
        this.mChannelName = channelName;
        this.mStartTime = startTime;
        this.mStopTime = stopTime;
        this.mTitle = title;
        this.mDesc = desc;
    }

    // Getter and Setter
    public String getChannelID() {
        return mChannelID;
    }

    public void setChannelID(String channelid) {
        this.mChannelID = channelid;
    }

    public String getmChannelName() {
        return mChannelName;
    }

    public void setmChannelName(String channelName) {
        this.mChannelName = channelName;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String time) {
        this.mStartTime = time;
    }

    public String getStopTime() {
        return mStopTime;
    }

    public void setStopTime(String time) {
        this.mStopTime = time;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

}
