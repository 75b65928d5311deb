package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import java.time.Duration;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio68447Test {
    private Audio68447 screen;

    // Opens the screen as the start screen does: its first row.
    private void open() throws Exception {
        screen = Host.open(Audio68447.class);
    }

    private void select(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        Host.drain();
    }

    @Test
    public void playsSkipsShufflesAndShares() throws Exception {
        open();
        AudioService service = (AudioService) Host.services.get(AudioService.class.getName());
        ListView list = screen.getListView();
        // This screen's playlist has three rows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Tone A", ((AudioItem) list.getAdapter().getItem(0)).getTitle());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Host.drain();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Tone A", service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());

        screen.findViewById(R.id.next).performClick();
        Host.drain();
        // On this screen, Next goes from Tone A to Tone C.
        assertEquals("Tone C", service.getCurrentItem().getTitle());

        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());

        // Group 4, row 0 shares row 0's track, Tone A, even though Tone C is playing.
        select(4, 0);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Tone A", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void soundsNeedStorageAndARingtoneNeedsAPhone() throws Exception {
        open();
        // Cleared so the null check at the end sees only services started by these two selections.
        shadowOf(screen.getApplication()).clearStartedServices();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Group 3 is the alarm sound; removed storage is refused before any service starts.
        select(3, 1);
        assertEquals("Unable to set your alarm sound: no external storage.", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // Group 1 is the ringtone; with no phone service it is refused.
        select(1, 1);
        assertEquals("Unable to set a ringtone on a device without phone service.", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts a service.
        assertNull(shadowOf(screen.getApplication()).getNextStartedService());
    }

    @Test
    public void showsTimeTrackInfoAndAbout() throws Exception {
        open();
        // 65 s of playback; the time text is refreshed once a second
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
        // Because of TimeFormatter's truncation, "1:05" covers any position from 65000 to 65999
        // ms.
        assertEquals("1:05", ((TextView) screen.findViewById(R.id.time_current)).getText().toString());

        select(6, 0);
        Dialog info = null;
        // Track info arrives off the main thread, so this polls up to 100 times, 20 ms apart,
        // running posted work each time.
        for (int i = 0; i < 100 && (info == null || info.findViewById(R.id.title_text) == null); i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            info = ShadowDialog.getLatestDialog();
        }
        assertEquals("Tone A", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("One second of A (440 Hz).", ((TextView) info.findViewById(R.id.description_text)).getText().toString());

        // The screen takes ActionBarSherlock menu items, so the plain item is wrapped.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.about)));
        TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.app_version);
        // Checks only that "1.0" appears, so other text in the view may change.
        assertEquals(true, version.getText().toString().contains("1.0"));
    }
}
