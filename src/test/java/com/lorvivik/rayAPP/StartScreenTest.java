package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Test
    public void listsTheEightScreensAndOpensTheTappedOne() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        ListView list = start.getListView();
        // The list has eight entries. Position 6 is "Audio 68478", matching
        // ResourcesTest.SCREENS[6].
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Audio 68478", list.getAdapter().getItem(6));
        // Tapping row 6 must start the Audio68478 activity.
        list.performItemClick(list.getChildAt(6), 6, 6);
        Intent started = shadowOf(start).getNextStartedActivity();
        assertEquals(Audio68478.class.getName(), started.getComponent().getClassName());
    }
}
