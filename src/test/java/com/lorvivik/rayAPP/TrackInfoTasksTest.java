package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    private HttpServer server;
    private String base;
    /**
     * Whichever listener fires stores its result here, and run returns it.
     */
    private Object received;

    private final StreamMetadataListener streamListener = new StreamMetadataListener() {
        public void onMetadataReceived(StreamMetadata metadata) {
            received = metadata;
        }
    };
    private final MetadataResultListener fileListener = new MetadataResultListener() {
        public void onMetadataLoaded(MetadataResult result) {
            received = result;
        }
    };

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // like SHOUTcast: the status page for a browser, the audio for anyone else
        serve("/live/7.html", "<html><head></head><body>12,1,40,100,9,128,Artist - Song, live</body></html>");
        serve("/bad/7.html", "<html><body>no status here</body></html>");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String path, final String page) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String agent = exchange.getRequestHeaders().getFirst("User-Agent");
                // Only a request whose User-Agent contains "Mozilla" gets the page; any other
                // agent gets bytes that are not HTML. The live task therefore has to send such an
                // agent to read the status.
                byte[] body = (agent != null && agent.contains("Mozilla") ? page : "\u00ff\u00fbAUDIO").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
    }

    /**
     * After the background part finishes (waiting up to 10 seconds), the main looper is idled so
     * the result reaches the listener. Without the idle step, received would still hold the
     * previous value.
     */
    private Object run(AsyncTask task, String url) throws Exception {
        task.execute(url);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return received;
    }

    @Test
    public void liveTaskReadsTheStatusPageOfTheStream() throws Exception {
        // The page is served at /live/7.html, and the task is given base + "/live/".
        StreamMetadata metadata = (StreamMetadata) run(new LiveTrackInfoTask(streamListener), base + "/live/");
        assertEquals(12, metadata.getCurrentListeners());
        assertEquals(1, metadata.getStatus());
        assertEquals(40, metadata.getPeakListeners());
        assertEquals(100, metadata.getMaxListeners());
        assertEquals(9, metadata.getUniqueListeners());
        assertEquals(128, metadata.getBitrate());
        assertEquals("Artist - Song, live", metadata.getSongTitle());
    }

    @Test
    public void liveTaskGivesEmptyForAMalformedOrMissingPage() throws Exception {
        // empty() must return one shared instance for assertSame to hold. received is reset so the
        // second check cannot pass on the first result.
        assertSame(StreamMetadata.empty(), run(new LiveTrackInfoTask(streamListener), base + "/bad"));
        received = null;
        assertSame(StreamMetadata.empty(), run(new LiveTrackInfoTask(streamListener), base + "/none"));
    }

    @Test
    public void remoteTaskReadsTagsFallingBackToTheAlbumArtist() throws Exception {
        String url = base + "/song.mp3";
        // The shadow is keyed by URL. No artist tag is set here, so the artist falls back to the
        // album artist, "Band".
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        MetadataResult result = (MetadataResult) run(new RemoteInfoTask(fileListener), url);
        assertEquals("Band", result.getArtist());
        assertEquals("Album", result.getAlbum());
        assertEquals("1999", result.getYear());
    }

    @Test
    public void remoteTaskGivesEmptyWhenTheFileCannotBeRead() throws Exception {
        String url = base + "/broken.mp3";
        // The registered exception makes reading this URL throw, and the task must then deliver
        // MetadataResult.empty().
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url), new IllegalArgumentException("bad file"));
        assertSame(MetadataResult.empty(), run(new RemoteInfoTask(fileListener), url));
    }
}
