package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private Application app;
    private AudioService service;
    private Playlist playlist;
    /**
     * Read by the media info provider for each new source. 0 prepares at once; -1 leaves
     * preparation unfinished until the test acts.
     */
    private int preparationDelay;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A 10000 ms duration, which getDuration reports back.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, preparationDelay));
        Host.start();
        service = (AudioService) Host.services.get(AudioService.class.getName());
        playlist = new PlaylistExpander("com.lorvivik.rayAPP.Audio68447", "Audio68447")
                .setPath("Audio68447/playlist_488391_503402_68447")
                .fromResources(app, R.array.Audio68447_track_files, R.array.Audio68447_track_titles,
                        R.array.Audio68447_track_descriptions, R.array.Audio68447_track_types)
                .build();
        service.setPlaylist(playlist);
        service.applyPlaylist();
    }

    /**
     * Index -1 is passed with actions that take no track.
     */
    private void send(String action, int index) {
        app.startService(new Intent(action, null, app, AudioService.class)
                .putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX", index));
        Host.drain();
    }

    // The broadcasts' extras since the last call, e.g. "STATE_CHANGED=Playing"
    private List<String> broadcasts(String action, String extra) {
        List<String> found = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals("com.lorvivik.rayAPP.broadcast." + action)) {
                // String.valueOf turns the extra into its text, or "null" if it is absent.
                found.add(String.valueOf(intent.getExtras().get("com.lorvivik.rayAPP.extra." + extra)));
            }
        }
        return found;
    }

    private List<String> states() {
        List<String> found = broadcasts("STATE_CHANGED", "STATE");
        // Clearing means the next call sees only new broadcasts. broadcasts() alone does not
        // clear, so the same list is read twice above.
        shadowOf(app).clearBroadcastIntents();
        return found;
    }

    @Test
    public void playsPausesResumesAndStops() {
        send(service.getPlayAction(), 1);
        assertEquals(Arrays.asList("Preparing", "Playing"), broadcasts("STATE_CHANGED", "STATE"));
        // The second text broadcast is the one carrying the title and description.
        assertEquals("Tone C (One second of C (523 Hz).)",
                broadcasts("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT").get(1));
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertTrue(service.player.isPlaying());
        assertEquals(10000, service.getDuration());

        send(service.getPauseAction(), -1);
        assertEquals(Arrays.asList("Paused"), states());
        send(service.getPlayAction(), -1);
        assertEquals(Arrays.asList("Playing"), states());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());

        send(service.getStopAction(), -1);
        assertEquals(Arrays.asList("Stopped"), states());
        // Stop releases the player, and the position then reads -1.
        assertNull(service.player);
        assertEquals(-1, service.getPosition());

        // a screen whose playlist is still loading hands over none: play does nothing
        service.setPlaylist(null);
        send(service.getPlayAction(), 0);
        assertEquals(PlayerState.Stopped, service.getState());
    }

    @Test
    public void skipsAndRewinds() {
        send(service.getPlayAction(), 0);
        send(service.getNextAction(), -1);
        assertEquals(1, playlist.getCurrentIndex());
        // Next prepares a new source, so a second Preparing/Playing pair follows.
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states());
        assertEquals("Tone C", service.getCurrentItem().getTitle());

        // At 3000 ms, previous restarts the current track at 0 and keeps the index. Only a
        // previous at position 0 moves back one track.
        service.seekTo(3000);
        send(service.getPreviousAction(), -1);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(Arrays.asList("0"), broadcasts("POSITION_CHANGED", "SEEK_POSITION"));
        assertEquals(0, service.getPosition());

        send(service.getPreviousAction(), -1);
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals("Tone A", service.getCurrentItem().getTitle());
    }

    private void complete() {
        shadowOf(service.player).invokeCompletionListener();
        Host.drain();
    }

    @Test
    public void completionFollowsTheRepeatMode() {
        send(service.getPlayAction(), 1);
        // With repeat off, completion advances from index 1 to 2; completing the last track stops.
        complete();
        assertEquals(2, playlist.getCurrentIndex());
        complete();
        assertEquals(PlayerState.Stopped, service.getState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        // ALL_TRACKS wraps from the last index, 2, to 0.
        complete();
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK is set on the player as looping, so completion keeps index 0 and keeps
        // playing.
        assertTrue(service.player.isLooping());
        complete();
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
    }

    @Test
    public void failingSourceBroadcastsAnError() throws Exception {
        String url = "http://127.0.0.1:8765/missing.mp3";
        // Setting this URL as the data source throws, so play fails before preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        Playlist remote = new Playlist("com.lorvivik.rayAPP.Audio68478", "Audio68478", "",
                Arrays.asList(new AudioItem(url, "Missing", "", TrackType.URL, "", "", "")), 0,
                PlaylistLoadMode.AUTOMATIC, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
        service.setPlaylist(remote);
        send(service.getPlayAction(), 0);
        assertEquals(Arrays.asList("Unable to play Missing"), broadcasts("ERROR", "ERROR_MESSAGE"));
        assertEquals(PlayerState.Stopped, service.getState());

        // an error while preparing is retried once, then reported
        preparationDelay = -1;
        service.setPlaylist(playlist);
        send(service.getPlayAction(), 0);
        shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(PlayerState.Preparing, service.getState());
        // The one message is the earlier "Missing" error, since nothing cleared the list. The
        // first preparation error adds none and prepares again.
        assertEquals(1, broadcasts("ERROR", "ERROR_MESSAGE").size());
        shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Unable to play Tone A (One second of A (440 Hz).)", broadcasts("ERROR", "ERROR_MESSAGE").get(1));
        assertEquals(PlayerState.Stopped, service.getState());
    }
}
