package com.lorvivik.rayAPP;

import android.app.Activity;

/**
 * Holds only a no-op hook and keeps no state.
 */
final class ActivityHelper {
    // Usage tracking is an analytics service, off in this build: nothing to record.
    static void init(Activity activity) {
    }
}
