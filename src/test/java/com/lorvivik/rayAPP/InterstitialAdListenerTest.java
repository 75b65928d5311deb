package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdListenerTest {
    @Test
    public void closingTheInterstitialResumesThePausedTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        Host.start();
        AudioService service = (AudioService) Host.services.get(AudioService.class.getName());
        service.setPlaylist(new PlaylistExpander("com.lorvivik.rayAPP.Audio68447", "Audio68447")
                .setPath("Audio68447/playlist_488391_503402_68447")
                .fromResources(app, R.array.Audio68447_track_files, R.array.Audio68447_track_titles,
                        R.array.Audio68447_track_descriptions, R.array.Audio68447_track_types)
                .build());
        service.applyPlaylist();
        app.startService(new Intent(service.getPlayAction(), null, app, AudioService.class));
        app.startService(new Intent(service.getPauseAction(), null, app, AudioService.class));
        // Both intents are queued and one drain delivers them in order: play, then pause.
        Host.drain();
        assertEquals(PlayerState.Paused, service.getState());

        InterstitialPlayback.appContext = app;
        // The listener reads these statics; a pending play with a queued item is what makes
        // closing resume.
        InterstitialPlayback.pendingPlay = true;
        InterstitialPlayback.queuedItem = service.getCurrentItem();
        // The drain after closing delivers the play intent the listener queued.
        new InterstitialAdListener(new AdManager()).onAdClosed();
        Host.drain();
        assertEquals(PlayerState.Playing, service.getState());
        // Closing clears the statics, so these fields carry nothing into a later close.
        assertNull(InterstitialPlayback.queuedItem);
        assertNull(InterstitialPlayback.appContext);
    }
}
