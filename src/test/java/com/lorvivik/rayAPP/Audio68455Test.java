package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio68455Test {
    private Audio68455 screen;
    private AudioService service;

    // Opens the screen the way the start screen does, with the app's services running
    private void open() throws Exception {
        screen = Host.open(Audio68455.class);
        service = (AudioService) Host.services.get(AudioService.class.getName());
    }

    private RoboMenuItem contextItem(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    @Test
    public void playsTheListAndSharesATrack() throws Exception {
        open();
        ListView list = screen.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tone A", ((AudioItem) list.getAdapter().getItem(0)).getTitle());

        // A null view is enough here; only the position is used.
        list.performItemClick(null, 0, 0);
        Host.drain();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        screen.findViewById(R.id.next).performClick();
        Host.drain();
        // On this screen, Next goes from Tone A to Tone E.
        assertEquals("Tone E", service.getCurrentItem().getTitle());

        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());

        // Menu.FIRST is 1, so this is group 4, the share group on the other screens.
        screen.onContextItemSelected(contextItem(Menu.FIRST + 3, 0));
        assertEquals("Listening to Tone A",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    // This screen blinks the time while paused through its own start/stop pair
    @Test
    public void blinksWhilePausedAndRefusesSoundsWithoutStorage() throws Exception {
        open();
        // Pausing hides the time and playing shows it again.
        screen.findViewById(R.id.pause).performClick();
        Host.drain();
        View time = screen.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        screen.findViewById(R.id.play).performClick();
        Host.drain();
        assertEquals(View.VISIBLE, time.getVisibility());

        // "removed" is the value of Environment.MEDIA_REMOVED.
        ShadowEnvironment.setExternalStorageState("removed");
        // Menu.FIRST + 2 is group 3, the alarm sound.
        screen.onContextItemSelected(contextItem(Menu.FIRST + 2, 0));
        assertEquals("Unable to set your alarm sound: no external storage.", ShadowToast.getTextOfLatestToast());
    }
}
