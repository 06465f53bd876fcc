/*
 * Collects what the parser reports: onReadEXTM3U keeps the latest header and onReadEXTINF appends
 * each finished entry, so getItems returns the entries in stream order.
 */
package com.valsavel.streamgenie.utils.iptv.M3UFileParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed playlist: its header and its entries, in file order.
 */
public class M3UFile implements M3UHandler {

    private M3UHead head;
    private final List<M3UItem> items = new ArrayList<M3UItem>();

    public List<M3UItem> getItems() {
        return items;
    }

    @Override
    public void onReadEXTINF(M3UItem m3uitem) {
        items.add(m3uitem);
    }

    @Override
    public void onReadEXTM3U(M3UHead m3uhead) {
        head = m3uhead;
    }

    @Override
    public String toString() {
        // The header part prints "null" when no #EXTM3U line was read, as in "null (3 items)".
        return head + " (" + items.size() + " items)";
    }
}
