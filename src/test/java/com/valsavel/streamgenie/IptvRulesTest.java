/*
 * Checks the two IPTV parsers on small inputs built inside each test: the M3U reader on a playlist
 * string and on lists fetched over HTTP, and the XMLTV guide reader on a temporary file. Each test
 * feeds one input and asserts field by field what each entry keeps, so a change to either parser's
 * splitting, skipping or error handling shows up here.
 */
package com.valsavel.streamgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UFile;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UItem;
import com.valsavel.streamgenie.utils.iptv.M3UFileParser.M3UToolSet;
import com.valsavel.streamgenie.utils.iptv.XMLParser.ChannelItem;
import com.valsavel.streamgenie.utils.iptv.XMLParser.ChannelItemParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

/** The rules the IPTV jobs rest on: the M3U parser and the XMLTV guide parser. */
@RunWith(RobolectricTestRunner.class)
public class IptvRulesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so each one starts from the same host setup, which the HTTP loads
        // below rely on.
        Host.start();
    }

    @Test
    public void m3uEntriesKeepTheirAttributesNameAndStream() throws Exception {
        M3UFile file = new M3UFile();
        // The playlist mixes the awkward cases: commas inside a quoted attribute and inside the
        // name, an option line and a blank line between an entry and its stream, an empty group
        // title and an entry with no attributes at all.
        M3UToolSet.parse(new BufferedReader(new StringReader("#EXTM3U x-tvg-url=\"g.xml\"\n"
                + "#EXTINF:-1 tvg-id=\"a.uk\" tvg-logo=\"http://l/a.png\" group-title=\"News, Sport\",Alpha, the first\n"
                + "#EXTVLCOPT:http-user-agent=x\n\nhttp://s/1.ts\n"
                + "#EXTINF:-1 group-title=\"\",Beta\n2.ts\n"
                + "#EXTINF:-1,Gamma\n3.ts\n")), file);
        // Three items come out: the option and blank lines are skipped, so each entry takes the
        // next stream line as its URL.
        List<M3UItem> items = file.getItems();
        assertEquals(3, items.size());
        M3UItem a = items.get(0);
        assertEquals("a.uk", a.getChannelID());
        assertEquals("http://l/a.png", a.getLogoURL());
        // The comma inside the quoted group title does not split the entry; only the comma after
        // the attributes starts the name, and later commas stay in it.
        assertEquals("News, Sport", a.getGroupTitle());
        assertEquals("Alpha, the first", a.getChannelName());
        assertEquals("http://s/1.ts", a.getStreamURL());
        assertEquals("", items.get(1).getGroupTitle());
        // An empty group title stays an empty string while a missing one is null, so callers can
        // tell the two apart.
        assertNull(items.get(2).getGroupTitle());
        assertEquals("3.ts", items.get(2).getStreamURL());
        // The header line is kept whole, attributes included, and printed with the item count.
        assertEquals("#EXTM3U x-tvg-url=\"g.xml\" (3 items)", file.toString());
    }

    @Test
    public void m3uLoadReadsOverHttpAndGivesAnEmptyFileOnFailure() {
        // A reachable list yields its three entries; a missing list and an empty address both give
        // an empty file rather than an exception.
        assertEquals(3, M3UToolSet.load("http://streamhost.example/portal/iptv/lists/movies/list.txt").getItems().size());
        assertTrue(M3UToolSet.load("http://streamhost.example/portal/iptv/lists/none.txt").getItems().isEmpty());
        assertTrue(M3UToolSet.load("").getItems().isEmpty());
    }

    @Test
    public void guideProgrammesTakeTheirChannelsNameWhenDeclaredBefore() throws Exception {
        File xml = File.createTempFile("guide", ".xml");
        // The guide has a programme before any channel, a channel declared next, a complete
        // programme of that channel, and a last programme cut off mid-title so the XML never
        // closes.
        Files.writeString(xml.toPath(), "<?xml version=\"1.0\"?><tv>"
                + "<programme start=\"20260101090000 +0000\" channel=\"b.uk\"><title>Early</title></programme>"
                + "<channel id=\"a.uk\"><display-name>Alpha</display-name></channel>"
                + "<programme start=\"20260101100000 +0000\" stop=\"20260101110000 +0000\" channel=\"a.uk\">"
                + "<title>News</title><desc>The news.</desc></programme>"
                + "<programme channel=\"a.uk\"><title>Cut");
        // The parser takes a URI string, so a local file URI works like a remote address.
        List<ChannelItem> items = ChannelItemParser.parse(xml.toURI().toString());
        // Two items: the truncated last programme is dropped without an exception, while the
        // finished ones are kept.
        assertEquals(2, items.size());
        // The first programme's channel had not been declared yet when it was read, so it gets no
        // channel name.
        assertNull(items.get(0).getmChannelName());
        ChannelItem news = items.get(1);
        assertEquals("a.uk", news.getChannelID());
        assertEquals("Alpha", news.getmChannelName());
        // Start and stop times come back as the raw attribute strings, offset included, with no
        // conversion.
        assertEquals("20260101100000 +0000", news.getStartTime());
        assertEquals("20260101110000 +0000", news.getStopTime());
        assertEquals("News", news.getTitle());
        assertEquals("The news.", news.getDesc());
    }
}
