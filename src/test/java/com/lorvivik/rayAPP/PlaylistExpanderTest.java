package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistExpanderTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port. base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Relative entries resolve against the list's own URL, so one.mp3 becomes base +
        // "/one.mp3". An EXTINF title is used when present; the second entry has none and takes
        // the row title "L".
        serve("/list.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:12,First\none.mp3\nhttp://other/two.mp3\n");
        // The PLS entries are out of order in the file. The expected rows list File1 first, so
        // entries follow their numbers, and Title1 belongs to File1. File2 has no title and falls
        // back to the row title "R".
        serve("/radio.pls", "audio/x-scpls", "[playlist]\nFile2=http://r/2\nTitle1=Radio One\nFile1=http://r/1\nNumberOfEntries=2\n");
        // Entities are decoded in both titles and hrefs. Attribute case and quote style vary (href
        // with double quotes, HREF with single quotes). The untitled entry takes the row title
        // "S".
        serve("/station", "video/x-ms-asf", "<ASX version=\"3.0\"><Title>Station</Title>"
                + "<Entry><Title>Live &amp; loud</Title><Ref href=\"http://s/live?a=1&amp;b=2\"/></Entry>"
                + "<Entry><Ref HREF='mms://s/backup'/></Entry></ASX>");
        // A URL that turns out not to be a playlist, and one that gives 404, each stay as a single
        // row with their own type.
        serve("/song", "audio/mpeg", "ID3...");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String path, final String type, final String body) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
    }

    @Test
    public void expandsM3uPlsAndAsxRowsAndKeepsTheOthers() {
        PlaylistExpander expander = new PlaylistExpander("id", "name");
        Playlist p = expander.setPath("folder").setRepeatMode(RepeatMode.OFF).setPlayOrder(PlayOrder.SEQUENTIAL)
                .setPosition(-1)
                .addTracks(new String[] {base + "/list.m3u", base + "/radio.pls", base + "/station", base + "/song",
                                base + "/missing.m3u", "tone.wav"},
                        new String[] {"L", "R", "S", "Song", "M", "Tone"},
                        new String[] {"d0", "d1", "d2", "d3", "d4", "d5"},
                        new String[] {"URL", "STREAM_PLAYLIST", "URL_PLAYLIST", "URL_PLAYLIST", "URL", "ASSET"})
                .build();

        // Each row is {uri, title, type}. The PLS rows become STREAM and the M3U and ASX rows
        // become URL, whatever type the source row had.
        String[][] expected = {
            {base + "/one.mp3", "First", "URL"}, {"http://other/two.mp3", "L", "URL"},
            {"http://r/1", "Radio One", "STREAM"}, {"http://r/2", "R", "STREAM"},
            {"http://s/live?a=1&b=2", "Live & loud", "URL"}, {"mms://s/backup", "S", "URL"},
            {base + "/song", "Song", "URL_PLAYLIST"}, {base + "/missing.m3u", "M", "URL_PLAYLIST"},
            {"tone.wav", "Tone", "ASSET"}};
        assertEquals(expected.length, p.size());
        for (int i = 0; i < expected.length; i++) {
            AudioItem item = p.getItem(i);
            assertEquals(expected[i][0], item.getUri());
            assertEquals(expected[i][1], item.getTitle());
            assertEquals(expected[i][2], item.getType().name());
        }
        // Index 3 is the second item from radio.pls. Expanded items carry the description of the
        // row they came from.
        assertEquals("d1", p.getItem(3).getDescription());
        assertEquals("id", p.getId());
        assertEquals("folder", p.getFolder());
    }

    @Test
    public void aCancelledExpanderBuildsNothing() {
        PlaylistExpander expander = new PlaylistExpander("id", "name");
        // When cancel comes before addTracks, build returns null and the cancelled flag stays set.
        expander.cancel();
        assertNull(expander.addTracks(new String[] {base + "/list.m3u"}, new String[] {""}, new String[] {""},
                new String[] {"URL_PLAYLIST"}).build());
        assertEquals(true, expander.isCancelled());
    }
}
