package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio68480Test {
    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, so it is volatile.
     */
    private volatile boolean playlistGone;
    private Audio68480 activity;
    private AudioService service;

    // The screen's first row is the M3U playlist at http://127.0.0.1:8765/playlist.m3u, expanded when it opens.
    @Before
    public void openFromStartScreen() throws Exception {
        // The port is fixed because the screen's row points at this address. A second holder of
        // the port makes create fail, so stopServer must run after each test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/playlist.m3u", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // Two entries expand to two rows, "Remote One" and "Remote Two"; with the tone row
                // that gives three.
                byte[] body = "#EXTM3U\n#EXTINF:1,Remote One\none.wav\n#EXTINF:1,Remote Two\ntwo.wav\n".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "audio/x-mpegurl");
                // When gone: 404 and length -1, which sends no body. Otherwise 200 with the exact
                // body length.
                exchange.sendResponseHeaders(playlistGone ? 404 : 200, playlistGone ? -1 : body.length);
                if (!playlistGone) {
                    exchange.getResponseBody().write(body);
                }
                // Closing ends the exchange; without it the client waits for more of the response.
                exchange.close();
            }
        });
        server.start();
        activity = Host.open(Audio68480.class);
        service = (AudioService) Host.services.get(AudioService.class.getName());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Unlike the other screen tests, this does not drain; each caller drains or waits itself.
     */
    private void context(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
    }

    private String title(int row) {
        return ((AudioItem) activity.getListView().getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void playsSkipsShufflesAndShares() {
        ListView list = activity.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Remote One", title(0));
        assertEquals("Tone A", title(2));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // drainAll, not drain, because the playlist manager works on its own looper.
        Host.drainAll();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());

        activity.findViewById(R.id.next).performClick();
        Host.drainAll();
        assertEquals(1, service.getPlaylist().getCurrentIndex());

        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlayOrder.SHUFFLE, activity.playlist.getPlayOrder());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());

        context(4, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Remote One", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Refreshing while the playlist file is gone keeps its row as it is; the track info of that row
    // falls back to its title, and a track-info dialog with no item gives an error toast.
    @Test
    public void refreshWithoutThePlaylistFileAndTrackInfoErrors() throws Exception {
        playlistGone = true;
        // The 404 keeps the playlist row unexpanded: two rows, the first titled "Remote Playlist".
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        Host.drainAll();
        assertEquals(2, activity.getListView().getAdapter().getCount());
        assertEquals("Remote Playlist", title(0));

        context(6, 0);
        ((AsyncTask) activity.trackInfoTask).get(10, TimeUnit.SECONDS);
        Host.drainAll();
        assertTrue(activity.showingTrackInfo);
        assertEquals("Remote Playlist", activity.trackInfoTitle);
        assertEquals("An M3U playlist on the local server.", activity.trackInfoDescription);

        // Dialog 3 is shown directly with no row chosen.
        activity.showDialog(3);
        Host.drainAll();
        assertEquals("Unable to get track info.", ShadowToast.getTextOfLatestToast());
    }

    // Turning the screen while the track info of the asset row is being read: the playlist is loading
    // again, and the restored wait dialog falls back to the row's own title and description.
    @Test
    public void trackInfoOfAnAssetSurvivesATurnWhileThePlaylistLoads() {
        // A second screen from the same intent; drainAll lets its first load finish before the
        // menu is used.
        ActivityController<Audio68480> screen = Robolectric.buildActivity(Audio68480.class, activity.getIntent()).setup();
        Host.drainAll();
        activity = screen.get();
        // Row 2 is the asset row "Tone A".
        context(6, 2);
        // After the turn only the main looper runs, so the new screen's playlist load is still
        // unfinished when the dialog comes back.
        Audio68480 turned = screen.recreate().get();
        turned.showDialog(3);   // the host's restore of the open dialog, which Robolectric leaves out
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(turned.showingTrackInfo);
        assertEquals("Tone A", turned.trackInfoTitle);
    }
}
