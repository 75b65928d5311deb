package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * SCREENS and ROWS go in the same order and must have the same length. array() builds resource
     * names from these numbers.
     */
    static final String[] SCREENS = {"68447", "68455", "68456", "68460", "68462", "68466", "68478", "68480"};
    static final int[] ROWS = {R.layout.audio_list_row_audio68447, R.layout.audio_list_row_audio68455,
        R.layout.audio_list_row_audio68456, R.layout.audio_list_row_audio68460, R.layout.audio_list_row_audio68462,
        R.layout.audio_list_row_audio68466, R.layout.audio_list_row_audio68478, R.layout.audio_list_row_audio68480};

    @Test
    public void inflatesTheLayoutsAndMenusAsTheScreensLookThemUp() {
        Activity activity = Robolectric.buildActivity(StartScreen.class).setup().get();
        LayoutInflater li = LayoutInflater.from(activity);

        View list = li.inflate(R.layout.audio_list, null);
        assertTrue(list.findViewById(android.R.id.list) instanceof ListView);
        assertTrue(list.findViewById(R.id.background_image) instanceof ImageView);
        assertTrue(list.findViewById(R.id.indicator_shuffle_box).findViewById(R.id.indicator_shuffle) instanceof ImageView);
        assertTrue(list.findViewById(R.id.indicator_repeat_box).findViewById(R.id.indicator_repeat) instanceof ImageView);
        ViewStub stub = (ViewStub) list.findViewById(R.id.music_controls);
        stub.setLayoutResource(R.layout.music_controls);
        // NO_ID keeps the id the inflated layout gives its own root, instead of replacing it.
        stub.setInflatedId(View.NO_ID);
        View controls = stub.inflate();
        // The stub inflates into the list's view tree, so the control buttons can be found from
        // list.
        for (int id : new int[] {R.id.play, R.id.pause, R.id.stop, R.id.prev, R.id.next}) {
            assertTrue(list.findViewById(id) instanceof ImageButton);
        }
        assertTrue(controls.findViewById(R.id.seekbar) instanceof SeekBar);
        assertTrue(controls.findViewById(R.id.track_title) instanceof TextView);
        assertTrue(controls.findViewById(R.id.time_total) instanceof TextView);

        for (int row : ROWS) {
            View view = li.inflate(row, null);
            assertTrue(view.findViewById(R.id.row_title) instanceof TextView);
            assertTrue(view.findViewById(R.id.row_description) instanceof TextView);
            assertTrue(view.findViewById(R.id.row_state) instanceof ImageView);
        }
        View info = li.inflate(R.layout.audio_track_info, null);
        assertTrue(info.findViewById(R.id.scrollview) instanceof ScrollView);
        assertTrue(info.findViewById(R.id.shoutcast_text) instanceof TextView);
        // The layout is inflated under the AboutDialog style, so any theme attributes in it
        // resolve against that style.
        View about = View.inflate(new ContextThemeWrapper(activity, R.style.AboutDialog), R.layout.about_dialog, null);
        assertTrue(about.findViewById(R.id.copyright) instanceof TextView);
        // This only checks that the layout inflates without throwing.
        li.inflate(R.layout.actionbar_indeterminate_progress, null);

        // Both menus go into one MenuBuilder. The count of 7 covers the top-level items of the two
        // menus together.
        MenuBuilder menu = new MenuBuilder(activity);
        new MenuInflater(activity).inflate(R.menu.audio_list_options_menu, menu);
        new MenuInflater(activity).inflate(R.menu.default_options_menu, menu);
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        assertTrue(menu.findItem(R.id.shuffle_mode).getSubMenu().findItem(R.id.shuffle_mode_off).isCheckable());
        assertTrue(menu.findItem(R.id.repeat_mode).getSubMenu().findItem(R.id.repeat_mode_all).isCheckable());
        assertEquals(7, menu.size());
    }

    @Test
    public void everyScreenHasTrackDataItsAssetsOrTheLocalServerHold() throws Exception {
        // The activity is created but not set up, because only its resources and assets are used.
        Activity activity = Robolectric.buildActivity(StartScreen.class).get();
        for (String screen : SCREENS) {
            String[] files = array(activity, screen, "files");
            String[] types = array(activity, screen, "types");
            // Every screen has at least two tracks, and its four arrays have equal length.
            assertTrue(files.length >= 2);
            assertEquals(files.length, types.length);
            assertEquals(files.length, array(activity, screen, "titles").length);
            assertEquals(files.length, array(activity, screen, "descriptions").length);
            for (int i = 0; i < files.length; i++) {
                assertTrue(Arrays.asList("ASSET", "URL", "URL_PLAYLIST", "STREAM", "STREAM_PLAYLIST").contains(types[i]));
                if (types[i].equals("ASSET")) {
                    // openFd works only on uncompressed assets (what AssetInfoTask needs).
                    String path = "Audio" + screen + "/playlist_488391_503402_" + screen + "/" + files[i];
                    assertTrue(activity.getAssets().openFd(path).getLength() > 0);
                } else {
                    // Every non-asset track points at the local server on port 8765, which Launch
                    // serves while a screen opens.
                    assertTrue(files[i].startsWith("http://127.0.0.1:8765/"));
                }
            }
        }
    }

    /**
     * Looks up the array "Audio<screen>_track_<part>". getIdentifier returns 0 for an unknown
     * name, and getStringArray then throws Resources.NotFoundException.
     */
    static String[] array(Activity activity, String screen, String part) {
        return activity.getResources().getStringArray(activity.getResources()
                .getIdentifier("Audio" + screen + "_track_" + part, "array", activity.getPackageName()));
    }
}
