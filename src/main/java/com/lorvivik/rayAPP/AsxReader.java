package com.lorvivik.rayAPP;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Reads an ASX file (a Windows Media station list) into a StationInfo whose entries
// are the StationInfo of each <entry>: its first <ref href> and its <title>.
final class AsxReader {

    /**
     * (?is) makes tags case-blind and lets . cross newlines. The lazy group stops at the first
     * </entry>.
     */
    private static final Pattern ENTRY = Pattern.compile("(?is)<entry\\b[^>]*>(.*?)</entry>");
    /**
     * Only quoted href values match, so an entry with an unquoted href is left out.
     */
    private static final Pattern REF = Pattern.compile("(?is)<ref\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final Pattern TITLE = Pattern.compile("(?is)<title>(.*?)</title>");

    StationInfo read(String asx) {
        StationInfo station = new StationInfo(this);
        Matcher entry = ENTRY.matcher(asx);
        // An entry without a ref is skipped; a title alone never makes an entry.
        while (entry.find()) {
            Matcher ref = REF.matcher(entry.group(1));
            if (ref.find()) {
                StationInfo info = new StationInfo(this);
                Matcher title = TITLE.matcher(entry.group(1));
                if (title.find()) { info.name = text(title.group(1)); }
                info.url = text(ref.group(1));
                station.entries.add(info);
            }
        }
        return station;
    }

    private static String text(String xml) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return xml.trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
