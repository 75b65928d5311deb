package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio68456Test {
    private Audio68456 activity;
    private AudioService service;

    @Before
    public void openFromStartScreen() throws Exception {
        activity = Host.open(Audio68456.class);
        service = (AudioService) Host.services.get(AudioService.class.getName());
    }

    private void context(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        activity.onContextItemSelected(item);
        Host.drain();
    }

    @Test
    public void playsSkipsShufflesAndShares() {
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tone A", ((AudioItem) list.getAdapter().getItem(0)).getTitle());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.drain();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());

        activity.findViewById(R.id.next).performClick();
        Host.drain();
        // After Next, the service's playlist is at index 1.
        assertEquals(1, service.getPlaylist().getCurrentIndex());

        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        // Shuffle is read from the screen's own playlist, not from the service.
        assertEquals(PlayOrder.SHUFFLE, activity.playlist.getPlayOrder());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());

        context(4, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Tone A", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Ringtone toasts for a live stream and for missing storage; track info of an asset that
    // cannot be opened falls back to the title and description; none pending gives an error toast.
    @Test
    public void ringtoneAndTrackInfoErrors() {
        // Row 0 is a live stream and row 1 an asset that is not in the folder; neither needs to be
        // fetched for these checks.
        activity.playlist = new PlaylistExpander(activity).setPath("Audio68456/none")
                .addTracks(new String[] {"http://127.0.0.1:1/", "missing.wav"}, new String[] {"Radio", "Gone"},
                        new String[] {"", "No such file."}, new String[] {"STREAM", "ASSET"})
                .build();
        // With storage mounted, only the live-stream rule can refuse the alarm sound.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context(3, 0);
        assertEquals("A live stream cannot be set as your alarm sound.", ShadowToast.getTextOfLatestToast());

        // Group 6 is track info; the asset cannot be read, so the row's title and description are
        // shown instead.
        context(6, 1);
        assertTrue(activity.showingTrackInfo);
        assertEquals("Gone", activity.trackInfoTitle);
        assertEquals("No such file.", activity.trackInfoDescription);

        // With no item pending, dialog 3 shows the error toast instead of track info.
        activity.trackInfoItem = null;
        activity.showDialog(3);
        Host.drain();
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Group 2 is the notification sound; it is refused for the asset because storage is
        // removed.
        context(2, 1);
        assertEquals("Unable to set your notification sound: no external storage.",
                ShadowToast.getTextOfLatestToast());
    }
}
