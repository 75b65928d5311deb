package com.lorvivik.rayAPP;

import android.content.Context;
import android.preference.PreferenceManager;

final class PlayerPreferences {
    static PlayerType getPlayerType(Context context) {
        // An unknown stored name makes valueOf throw IllegalArgumentException.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("player_type", PlayerType.STREAM.name()));
    }
}
