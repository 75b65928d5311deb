package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    static Playlist playlist(int size) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < size; i++) {
            items.add(new AudioItem("http://host/" + i + ".mp3", "T" + i, "", TrackType.URL, "", "", ""));
        }
        return new Playlist("id", "name", "folder", items, 1000L, PlaylistLoadMode.AUTOMATIC,
                PlayOrder.SEQUENTIAL, RepeatMode.OFF);
    }

    @Test
    public void movingPastTheEndFollowsTheRepeatMode() {
        Playlist p = playlist(3);
        p.setCurrentIndex(2);
        p.moveNext(AdvanceReason.AUTOMATIC);
        assertEquals(-1, p.getCurrentIndex());       // ended, repeat off: nothing more to play
        assertNull(p.getCurrentItem());

        p.setCurrentIndex(2);
        p.moveNext(AdvanceReason.MANUAL);
        assertEquals(0, p.getCurrentIndex());        // the user's next wraps

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.setCurrentIndex(2);
        p.moveNext(AdvanceReason.AUTOMATIC);
        assertEquals(0, p.getCurrentIndex());

        // ONE_TRACK repeats only when the track ends on its own. A manual next still wraps from
        // the last track to the first.
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        p.setCurrentIndex(2);
        p.moveNext(AdvanceReason.AUTOMATIC);
        assertEquals(2, p.getCurrentIndex());        // the ended track again
        p.moveNext(AdvanceReason.MANUAL);
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void previousFromTheStartOrFromNoTrackGoesToTheLast() {
        Playlist p = playlist(3);
        // A new playlist has no current track, and previous from there goes to the last track,
        // index 2.
        p.movePrevious();
        assertEquals(2, p.getCurrentIndex());
        p.setCurrentIndex(0);
        p.movePrevious();
        assertEquals(2, p.getCurrentIndex());
        p.movePrevious();
        assertEquals(1, p.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceKeepingTheCurrentOne() {
        Playlist p = playlist(10);
        p.setCurrentIndex(4);
        p.setPlayOrder(PlayOrder.SHUFFLE);
        // Shuffling reorders the play sequence but keeps the same current track. getCurrentIndex
        // still gives the item index 4.
        p.shuffle();
        assertEquals(4, p.getCurrentIndex());
        assertTrue(p.isCurrentIndex(4));

        // With -1 (no current track), ten automatic moves visit all ten tracks once each. With
        // repeat OFF, the eleventh move ends at -1.
        p.setCurrentIndex(-1);
        Set<Integer> played = new HashSet<Integer>();
        for (int i = 0; i < 10; i++) {
            p.moveNext(AdvanceReason.AUTOMATIC);
            played.add(p.getCurrentIndex());
        }
        assertEquals(10, played.size());
        assertTrue(played.contains(0) && played.contains(9));
        p.moveNext(AdvanceReason.AUTOMATIC);
        assertEquals(-1, p.getCurrentIndex());

        p.setCurrentIndex(7);
        // Switching back to SEQUENTIAL keeps the current track.
        p.setPlayOrder(PlayOrder.SEQUENTIAL);
        assertEquals(7, p.getCurrentIndex());
    }

    @Test
    public void aCopyTakesTheShuffleOrderOnlyWhenItFits() {
        Playlist shown = playlist(5);
        shown.setPlayOrder(PlayOrder.SHUFFLE);
        shown.shuffle();
        Playlist service = playlist(5);
        service.setCurrentIndex(3);
        service.setPlayOrder(PlayOrder.SHUFFLE);
        // The shuffle order is copied only when both playlists have the same size, and the
        // receiver's current track stays at 3. A 4-track list refuses a 5-track order and returns
        // false.
        assertTrue(service.takeShuffleOrder(shown));
        assertEquals(shown.sequence, service.sequence);
        assertEquals(3, service.getCurrentIndex());
        assertEquals(false, playlist(4).takeShuffleOrder(shown));
    }
}
