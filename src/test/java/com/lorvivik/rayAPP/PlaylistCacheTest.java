package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedPlaylistLoadsBackTheSame() throws IOException {
        Playlist p = PlaylistTest.playlist(4);
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.setPlayOrder(PlayOrder.SHUFFLE);
        p.shuffle();
        p.setCurrentIndex(2);
        // The timestamp 1000 comes from PlaylistTest.playlist. The check below shows that save
        // keeps it unchanged.
        new PlaylistCache(p).save(context, "x_playlist.json");

        PlaylistCache cache = new PlaylistCache();
        cache.load(context, "x_playlist.json");
        assertEquals(1000L, cache.timestamp);
        Playlist loaded = cache.getPlaylist(context);
        assertTrue(loaded.isIdentical(p));
        assertEquals(2, loaded.getCurrentIndex());
    }

    @Test
    public void aMissingFileIsNotFoundAndAnOldOneIsAnError() throws IOException {
        try {
            new PlaylistCache().load(context, "none.json");
            fail();
        } catch (FileNotFoundException expected) {
        }

        // A file that exists but has version 1 must fail with an IOException that is not a
        // FileNotFoundException. This lets callers tell an outdated file from a missing one.
        FileOutputStream out = context.openFileOutput("old.json", Context.MODE_PRIVATE);
        out.write("{\"version\":1,\"timestamp\":5}".getBytes("UTF-8"));
        out.close();
        PlaylistCache cache = new PlaylistCache();
        try {
            cache.load(context, "old.json");
            fail();
        } catch (FileNotFoundException e) {
            fail();
        } catch (IOException expected) {
            assertTrue(cache.hasError());
            assertFalse(cache.isCancelled());
        }
    }
}
