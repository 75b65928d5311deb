package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private HttpServer server;
    private String base;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 takes any free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the slow download run while other requests are answered.
        server.setExecutor(Executors.newCachedThreadPool());
        // 20000 zero bytes; the downloaded file's length is checked against this.
        server.createContext("/track.mp3", exchange -> reply(exchange, 200, "audio/mpeg", new byte[20000]));
        server.createContext("/missing.mp3", exchange -> reply(exchange, 404, "text/plain", new byte[10]));
        // Status 200 but an HTML type; this still must end in ERROR, so the content type counts,
        // not only the status.
        server.createContext("/page.mp3", exchange -> reply(exchange, 200, "text/html; charset=utf-8", new byte[10]));
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // 1000000 bytes are announced but sent as 1000 chunks of 1000 with 20 ms gaps, about
            // 20 s. That is long enough to cancel mid-download.
            exchange.sendResponseHeaders(200, 1000000);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 1000; i++) {
                    out.write(new byte[1000]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Host.start();
        // Host.start creates a new service, so no cache state carries over from another test.
        service = (AudioCacheService) Host.services.get(AudioCacheService.class.getName());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Short names get the package prefixes, e.g. "DOWNLOAD" becomes
     * "com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD".
     */
    private static void send(String action, String extra, String value) {
        Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action." + action, null,
                RuntimeEnvironment.getApplication(), AudioCacheService.class);
        intent.putExtra("com.lorvivik.rayAPP.extra." + extra, value);
        RuntimeEnvironment.getApplication().startService(intent);
    }

    /**
     * Polls every 20 ms for up to 10 s, draining each time so queued intents and main-looper posts
     * are delivered; fails on timeout.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Host.drain();
            if (done.call()) {
                return;
            }
        }
        fail("timed out");
    }

    @Test
    public void downloadsKeepsTheMapInTheScreensFileAndDeletes() throws Exception {
        String uri = base + "/track.mp3";
        send("DOWNLOAD", "FROM_URI", uri);
        waitFor(() -> service.getStatus(uri) == CacheState.DOWNLOADED);
        File file = new File(service.getFilePath(uri));
        // The file is named after the URL's last path segment, inside the cache directory.
        assertEquals(new File(service.getCacheDirectory(), "track.mp3"), file);
        assertEquals(20000, file.length());
        assertTrue(service.isCached(uri));

        send("SAVE_CACHE", "FILENAME", "Audio68447_cache.dat");
        waitFor(() -> !service.saving);
        // Loading replaces the cache object, so a change of identity shows that the load finished.
        AudioCacheStore saved = service.cache;
        send("LOAD_CACHE", "FILENAME", "Audio68447_cache.dat");
        waitFor(() -> service.cache != saved);
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
        assertTrue(service.isCached(uri));
        assertEquals(file.getPath(), service.getFilePath(uri));

        send("DELETE", "FROM_URI", uri);
        // Deleting removes the file and returns the status to READY, not to a cleared state.
        waitFor(() -> !service.isCached(uri));
        assertFalse(file.exists());
        assertEquals(CacheState.READY, service.getStatus(uri));
    }

    @Test
    public void cancelStopsTheDownloadAndDropsThePart() throws Exception {
        String uri = base + "/slow.mp3";
        send("DOWNLOAD", "FROM_URI", uri);
        waitFor(() -> service.getStatus(uri) == CacheState.DOWNLOADING);
        // Cancel only once DOWNLOADING is reached, so a partial file exists and must be removed.
        service.cancelDownload(uri);
        waitFor(() -> service.getStatus(uri) == CacheState.CANCELLED);
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertFalse(service.isCached(uri));
    }

    @Test
    public void aFailingOrHtmlUrlEndsInError() throws Exception {
        for (String uri : new String[] { base + "/missing.mp3", base + "/page.mp3" }) {
            send("DOWNLOAD", "FROM_URI", uri);
            waitFor(() -> service.getStatus(uri) == CacheState.ERROR);
            // A failed URI still maps to a path, but no file is left there.
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
    }
}
