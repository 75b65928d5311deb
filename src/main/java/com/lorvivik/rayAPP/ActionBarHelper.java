package com.lorvivik.rayAPP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * Maps an activity to its row on the start screen and sets the action bar title and up button.
 */
final class ActionBarHelper {
    // A screen's slot is its row on the start screen.
    static int getScreenSlot(Context context) {
        // The slot is the index of this class's simple name in start_screens, or -1 when it is not
        // listed.
        return Arrays.asList(context.getResources().getStringArray(R.array.start_screens))
                .indexOf(context.getClass().getSimpleName());
    }

    static String getAppTitle(Context context, int slot) {
        // A negative slot falls back to the app name. A slot of 0 or more must be below the length
        // of start_titles.
        return slot >= 0 ? context.getResources().getStringArray(R.array.start_titles)[slot]
                : context.getString(R.string.app_name);
    }

    // Only the classic theme exists: the theme name changes nothing yet.
    static void setup(ActionBar actionBar, boolean home, String themeName) {
        // The home screen gets no up arrow; every other screen does.
        actionBar.setDisplayHomeAsUpEnabled(!home);
    }

    static void applyTitle(Activity activity, ActionBar actionBar, int slot) {
        actionBar.setTitle(getAppTitle(activity, slot));
    }

    static void updateActionBar(ActionBar actionBar, int slot) {
        actionBar.setTitle(getAppTitle(actionBar.getThemedContext(), slot));
    }

    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP returns to an existing start screen instead of stacking a new one on
                // top.
                activity.startActivity(new Intent(activity, StartScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                // False lets the caller handle every other menu item.
                return false;
        }
    }
}
