package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Test
    public void listsTheEightScreens() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        ListView list = start.getListView();
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Audio 68478", list.getAdapter().getItem(6));
    }
}
