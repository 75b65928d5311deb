package com.lorvivik.rayAPP;

import android.view.View;

/** Runnable that toggles the visibility of the current playback time view to make it blink. */
final class Audio68480_BlinkRunnable implements Runnable {
    final Audio68480 activity;

    Audio68480_BlinkRunnable(Audio68480 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, the phase is not flipped.
        if (activity.currentTimeView != null) {
            // Applies the current phase and then flips it, so successive runs alternate visible
            // and invisible.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
