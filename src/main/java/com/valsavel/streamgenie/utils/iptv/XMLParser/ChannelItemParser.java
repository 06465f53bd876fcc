/*
 * Downloads an XML TV guide from a URL and turns it into a list of ChannelItem objects in a single
 * pull-parser pass. Each channel element records its id and display name in a map. Each programme
 * element becomes a ChannelItem whose channel name is looked up in that map, and its title and
 * desc child tags fill in the rest. The item is added to the list when the programme closes.
 * Parsing stops at the end of the document or at the closing tv tag.
 */
package com.valsavel.streamgenie.utils.iptv.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Channel Item Parser used for IPTV guide.
 *
 */

public class ChannelItemParser {

    // names of the XML tags
    static final String PROGRAMME = "programme";
    static final String TITLE = "title";
    static final String START = "start";
    static final String STOP = "stop";
    static final String DESCRIPTION = "desc";
    static final String ID = "id";
    static final String DISPLAYNAME = "display-name";
    static final String CHANNEL = "channel";

    /**
     * Opens the network connection on the calling thread. If any exception occurs, it prints the
     * stack trace and returns the items gathered so far, so the result may be partial or empty
     * rather than an error.
     */
    public static List<ChannelItem> parse(String url) {
        List<ChannelItem> channelItemList = new ArrayList<ChannelItem>();

        ChannelItem channelItem = null;
        Channel channel = null;
        // Maps channel ids to their display names
        final HashMap<String, String> map_channel = new HashMap<String, String>();

        XmlPullParserFactory factory = null;
        XmlPullParser myParser = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            myParser = factory.newPullParser();
        } catch (Exception e) {
        }
        InputStream is = null;
        try {
            is = new URL(url).openConnection().getInputStream();
            myParser.setInput(is, null);

            int eventType = myParser.getEventType();
            boolean isEnd = false;

            while (eventType != XmlPullParser.END_DOCUMENT && !isEnd) {
                String labelName = null;

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        labelName = myParser.getName();

                        // Tag names are compared ignoring case. A channel start tag begins a new
                        // Channel whose id comes from its id attribute, and later display-name
                        // tags set that channel's name.
                        if (labelName.equalsIgnoreCase(CHANNEL)){
                            channel = new Channel();
                            String channelid = myParser.getAttributeValue(null, ID);
                            channel.setmChannelID(channelid);
                        }
                        else if (channel != null){
                            if (labelName.equalsIgnoreCase(DISPLAYNAME)){
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the next() at the bottom of the loop moves past it.
                                channel.setmChannelName(myParser.nextText());
                            }
                        }

                        if (labelName.equalsIgnoreCase(PROGRAMME)) {
                            // ChannelItem start tag
                            channelItem = new ChannelItem();
                            // Read in the data as attributes
                            String channelid = myParser.getAttributeValue(null, CHANNEL);
                            // The name is found only if the matching channel element closed
                            // earlier in the stream. For example, channel id="a" with display-name
                            // News, followed by a programme with channel="a", gives that item the
                            // name News. A programme that appears before its channel gets null
                            // instead.
                            if(!channelid.isEmpty()) {
                                channelItem.setmChannelName(map_channel.get(channelid));
                            }
                            channelItem.setChannelID(channelid);
                            channelItem.setStartTime(myParser.getAttributeValue(null, START));
                            channelItem.setStopTime(myParser.getAttributeValue(null, STOP));

                            break;
                        } else if (channelItem != null) {
                            if (labelName.equalsIgnoreCase(TITLE)) {
                                channelItem.setTitle(myParser.nextText());
                            } else if (labelName.equalsIgnoreCase(DESCRIPTION)) {
                                channelItem.setDesc(myParser.nextText());
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        labelName = myParser.getName();

                        if (labelName.equalsIgnoreCase(CHANNEL) && channel!= null) {
                            // The pair is stored at the end tag so that the display-name read
                            // between the start and end tags is included. A repeated id overwrites
                            // the earlier name.
                            map_channel.put(channel.getmChannelID(), channel.getmChannelName());
                        }

                        if (labelName.equalsIgnoreCase(PROGRAMME)) {
                            channelItemList.add(channelItem);
                        } else if (labelName.equalsIgnoreCase("tv")) {
                            // End of the guide reached
                            isEnd = true;
                        }
                        break;
                }
                eventType = myParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channelItemList;

    }

}
