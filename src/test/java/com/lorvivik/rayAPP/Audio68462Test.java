package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Host.open taps this screen's row on the start screen, creates the services and drains them, so
 * the service already holds the screen's playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio68462Test {

    @Test
    public void playsSkipsShufflesAndShares() throws Exception {
        Audio68462 activity = Host.open(Audio68462.class);
        AudioService service = (AudioService) Host.services.get(AudioService.class.getName());

        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tone A", ((AudioItem) list.getAdapter().getItem(0)).getTitle());

        // The tap only queues a startService intent; nothing plays until Host.drain delivers it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.drain();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());

        activity.findViewById(R.id.next).performClick();
        Host.drain();
        assertEquals(1, service.getPlaylist().getCurrentIndex());

        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        // The shuffle order is read from the screen's own playlist field, not from the service.
        assertEquals(PlayOrder.SHUFFLE, activity.playlist.getPlayOrder());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());

        // Menu group 4 shares; item id 0 picks the first row, whose title ends the shared text.
        RoboMenuItem share = new RoboMenuItem(0);
        share.setGroupId(4);
        activity.onContextItemSelected(share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Tone A", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
