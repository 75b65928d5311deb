package com.lorvivik.rayAPP;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Makes playlists. As a builder it makes one from a screen's four track arrays; as an
// expander (on a playlist manager's thread) it fetches every expandable row and replaces
// it by the tracks of the M3U, PLS or ASX file found there. cancel() stops it between rows.
final class PlaylistExpander {

    /**
     * Case-insensitive, unlike Playlist's pattern.
     */
    private static final Pattern PLAYLIST_FILE = Pattern.compile("(?i).*\\.(?:m3u|pls|asx)");
    /**
     * Found anywhere in the content type, so "audio/x-mpegurl" counts as a playlist.
     */
    private static final Pattern PLAYLIST_CONTENT_TYPE = Pattern.compile("(?i)mpegurl|scpls|x-ms-as|x-ms-wax|x-ms-wvx");
    private static final Pattern PLS_LINE = Pattern.compile("(?i)(file|title)(\\d+)\\s*=(.*)");
    private static final int MAX_PLAYLIST_BYTES = 64 * 1024;

    private volatile TaskState state = TaskState.PENDING;

    private String id;
    private final String name;
    private String folder = "";
    private List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * Reset when addTracks finishes.
     */
    private long timestamp = System.currentTimeMillis();
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int position = -1;

    PlaylistExpander(Context context) {
        // The screen's class name serves as both id and name.
        this(context.getClass().getName(), context.getClass().getName());
    }

    PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    PlaylistExpander setPath(String folder) {
        this.folder = folder;
        return this;
    }

    // One track per row of the four arrays, taken as they are
    PlaylistExpander fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources resources = context.getResources();
        String[] files = resources.getStringArray(filesRes);
        String[] titles = resources.getStringArray(titlesRes);
        String[] descriptions = resources.getStringArray(descriptionsRes);
        String[] types = resources.getStringArray(typesRes);
        // If the lengths differ, no rows are added.
        if (files.length == titles.length && files.length == descriptions.length && files.length == types.length) {
            for (int i = 0; i < files.length; i++) {
                // Types are taken as listed, so a playlist-file row is not expanded here.
                items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.valueOf(types[i]), "", "", ""));
            }
        }
        return this;
    }

    PlaylistExpander setLoadMode(PlaylistLoadMode mode) {
        loadMode = mode;
        return this;
    }

    PlaylistExpander setPlayOrder(PlayOrder order) {
        playOrder = order;
        return this;
    }

    PlaylistExpander setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    PlaylistExpander setActivityClassName(String className) {
        id = className;
        return this;
    }

    PlaylistExpander setPosition(int index) {
        position = index;
        return this;
    }

    // The rows of the four arrays, each expandable row replaced by the tracks it names
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // A cancelled expander adds nothing.
        if (state == TaskState.CANCELLED) {
            return this;
        }
        state = TaskState.RUNNING;
        if (files.length == titles.length && files.length == descriptions.length && files.length == types.length) {
            // Cancel is checked between rows; a row that is being fetched finishes first.
            for (int i = 0; i < files.length && state != TaskState.CANCELLED; i++) {
                TrackType type = TrackType.valueOf(types[i]);
                // A URL or STREAM row naming a .m3u, .pls or .asx file is treated as a playlist.
                if (type == TrackType.URL && PLAYLIST_FILE.matcher(files[i]).matches()) {
                    type = TrackType.URL_PLAYLIST;
                } else if (type == TrackType.STREAM && PLAYLIST_FILE.matcher(files[i]).matches()) {
                    type = TrackType.STREAM_PLAYLIST;
                }
                List<AudioItem> found = new ArrayList<AudioItem>();
                if (type.isExpandable()) {
                    // Entries from a live-stream playlist become STREAM tracks; all others become
                    // URL tracks.
                    TrackType trackType = type.isLiveStream() ? TrackType.STREAM : TrackType.URL;
                    try {
                        for (String[] entry : fetchEntries(files[i])) {
                            // An entry without a title takes the row's title.
                            found.add(new AudioItem(entry[0], "".equals(entry[1]) ? titles[i] : entry[1],
                                    descriptions[i], trackType, "", "", ""));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A failed fetch, an empty playlist or audio content keeps the row itself.
                if (found.isEmpty()) {
                    found.add(new AudioItem(files[i], titles[i], descriptions[i], type, "", "", ""));
                }
                items.addAll(found);
            }
        }
        // Set even when cancelled.
        timestamp = System.currentTimeMillis();
        if (state != TaskState.CANCELLED) {
            state = TaskState.DONE;
        }
        return this;
    }

    // null once cancelled
    Playlist build() {
        // A cancelled expander builds null, so callers must check.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        // The items list is passed as it is, so a later addTracks changes this playlist too.
        Playlist playlist = new Playlist(id, name, folder, items, timestamp, loadMode, playOrder, repeatMode);
        // An item index; an out-of-range value leaves no current track.
        playlist.setCurrentIndex(position);
        return playlist;
    }

    void cancel() { state = TaskState.CANCELLED; }

    boolean isCancelled() { return state == TaskState.CANCELLED; }

    boolean isRunning() { return state == TaskState.RUNNING; }

    boolean isPending() { return state == TaskState.PENDING; }

    // {uri, title} of each track named by the playlist file at the url; none when the url is itself audio
    private static List<String[]> fetchEntries(String url) throws IOException {
        List<String[]> entries = new ArrayList<String[]>();
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        InputStream in = connection.getInputStream();
        try {
            String contentType = connection.getContentType() == null ? "" : connection.getContentType();
            // Audio or video that is not a playlist type is a direct stream: no entries, so the
            // row stays.
            if ((contentType.startsWith("audio/") || contentType.startsWith("video/")) &&
                    !PLAYLIST_CONTENT_TYPE.matcher(contentType).find()) {
                return entries;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // The last read may overshoot, so at most 65535 + 4096 = 69631 bytes are held.
            while (bytes.size() < MAX_PLAYLIST_BYTES && (count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            String text = bytes.toString("UTF-8");
            // The content decides: a [playlist] header means PLS, an <asx tag ASX, and anything
            // else M3U.
            String start = text.trim().toLowerCase();
            if (start.startsWith("[playlist]")) {
                parsePls(text, entries);
            } else if (start.contains("<asx")) {
                StationInfo station = new AsxReader().read(text);
                for (Object o : station.entries) {
                    StationInfo entry = (StationInfo)o;
                    entries.add(new String[] {entry.url, entry.name});
                }
            } else {
                parseM3u(url, text, entries);
            }
        } finally {
            in.close();
        }
        return entries;
    }

    private static void parsePls(String text, List<String[]> entries) {
        // Sorted by number, so File2 comes before File10 whatever the line order.
        Map<Integer, String[]> rows = new TreeMap<Integer, String[]>();
        for (String line : text.split("\r?\n")) {
            Matcher m = PLS_LINE.matcher(line.trim());
            if (m.matches()) {
                Integer n = Integer.valueOf(m.group(2));
                // A title line before its file line still pairs by number.
                String[] row = rows.containsKey(n) ? rows.get(n) : new String[] {"", ""};
                // "Title1= Radio" gives the row {"", "Radio"}.
                row["file".equalsIgnoreCase(m.group(1)) ? 0 : 1] = m.group(3).trim();
                rows.put(n, row);
            }
        }
        for (String[] row : rows.values()) {
            // Rows with a title but no file are dropped.
            if (!"".equals(row[0])) {
                entries.add(row);
            }
        }
    }

    // Extended M3U titles come from the #EXTINF line before each track
    private static void parseM3u(String url, String text, List<String[]> entries) throws IOException {
        String title = "";
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.toUpperCase().startsWith("#EXTINF:")) {
                // "#EXTINF:123,Artist - Song" gives "Artist - Song"; a line without a comma gives
                // "".
                title = line.indexOf(',') >= 0 ? line.substring(line.indexOf(',') + 1).trim() : "";
            } else if (line.length() > 0 && !line.startsWith("#") && !line.contains("<")) {
                entries.add(new String[] {new URL(new URL(url), line).toString(), title});
                // Each title applies to the next track only.
                title = "";
            }
        }
    }
}
