package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * The action and broadcast prefixes include "Audio68447.PlaylistManager" but the extra prefix
     * does not. All three must match the service's strings exactly.
     */
    private static final String ACTION = "com.lorvivik.rayAPP.Audio68447.PlaylistManager.action.";
    private static final String BROADCAST = "com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.";
    private static final String EXTRA = "com.lorvivik.rayAPP.PlaylistManager.extra.";
    private static final String FILE = "Audio68447_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Audio68447_PlaylistManager manager =
            Robolectric.buildService(Audio68447_PlaylistManager.class).create().get();

    /**
     * Robolectric records the app's broadcasts in the order they were sent, so the last one is the
     * reply to the intent just handled. This throws if nothing was sent.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * The max age is in milliseconds; 86400000 is 24 hours.
     */
    private Intent load(long maxAge) {
        manager.onHandleIntent(new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
        return lastBroadcast();
    }

    @Test
    public void savesLoadsAndExpandsThePlaylist() {
        Playlist built = new PlaylistExpander(app).setPath("Audio68447/playlist_488391_503402_68447")
                .fromResources(app, R.array.Audio68447_track_files, R.array.Audio68447_track_titles,
                        R.array.Audio68447_track_descriptions, R.array.Audio68447_track_types)
                .setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(RepeatMode.ONE_TRACK).build();
        built.setCurrentIndex(1);
        Audio68447_PlaylistManager.setCurrentPlaylist(built);
        manager.onHandleIntent(new Intent(ACTION + "SAVE").putExtra(EXTRA + "FILENAME", FILE));
        assertEquals(BROADCAST + "PLAYLIST_SAVED", lastBroadcast().getAction());

        // The current playlist is cleared first, so the check below shows that LOAD itself
        // restored it.
        Audio68447_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(BROADCAST + "PLAYLIST_LOADED", load(86400000L).getAction());
        assertEquals(PlaylistStatus.FRESH, Audio68447_PlaylistManager.readStatus(app));
        assertTrue(Audio68447_PlaylistManager.getCurrentPlaylist().isIdentical(built));

        // An empty playlist is set here, so the size checked at the end can only come from EXPAND.
        Audio68447_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setPath("f").build());
        manager.onHandleIntent(new Intent(ACTION + "EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio68447_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio68447_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio68447_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio68447_track_types)
                .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // With SAVE_AFTER_EXPANDING, EXPAND sends two broadcasts: first PLAYLIST_EXPANDED, then
        // PLAYLIST_SAVED.
        assertEquals(BROADCAST + "PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
        assertEquals(BROADCAST + "PLAYLIST_SAVED", sent.get(sent.size() - 1).getAction());
        assertEquals(PlaylistStatus.SAVED, Audio68447_PlaylistManager.readStatus(app));
        assertEquals(built.size(), Audio68447_PlaylistManager.getCurrentPlaylist().size());
    }

    @Test
    public void loadReportsAStaleOrMissingFile() throws IOException {
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", load(86400000L).getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        // A timestamp of 1000 is far more than a day in the past, so a one-day limit reports
        // STALE. A max age of 0 loads the file anyway.
        new PlaylistCache(PlaylistTest.playlist(2)).save(app, FILE);   // made at time 1000
        assertEquals("STALE", load(86400000L).getStringExtra(EXTRA + "STATUS"));
        assertEquals(BROADCAST + "PLAYLIST_LOADED", load(0L).getAction());
    }

    @Test
    public void aCancelledManagerLoadsNothing() {
        // CANCEL is sent through onStartCommand rather than onHandleIntent. Any later LOAD then
        // answers ERROR and records CANCELLED_LOADING.
        manager.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 1);
        assertEquals(BROADCAST + "ERROR", load(0L).getAction());
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audio68447_PlaylistManager.readStatus(app));
    }
}
