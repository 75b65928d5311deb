package com.lorvivik.rayAPP;

import android.content.Context;
import android.preference.PreferenceManager;

final class ThemeHelper {
    // The theme chosen in the app's preferences, else the default.
    String getThemeName(Context context, String defaultName) {
        // Reads key "theme" from the default preferences; defaultName is returned when it is
        // unset.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("theme", defaultName);
    }
}
