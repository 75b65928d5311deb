/*
 * Runnable that makes the activity's time view blink by toggling its visibility through the shared
 * blinkVisible flag.
 */
package com.lorvivik.rayAPP;

import android.view.View;

final class Audio68456_BlinkRunnable implements Runnable {
    final Audio68456 activity;

    // Alternates the time view between visible and invisible on each run.
    public final void run() {
        if (activity.currentTimeView != null) {
            // The flag picks the state to apply and is then flipped. With no time view the flag is
            // not changed.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    Audio68456_BlinkRunnable(Audio68456 activity) {
        this.activity = activity;
    }
}
