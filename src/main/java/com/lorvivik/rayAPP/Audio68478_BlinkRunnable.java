package com.lorvivik.rayAPP;

import android.view.View;

/** Runnable that toggles the visibility of the current playback time view to make it blink. */
final class Audio68478_BlinkRunnable implements Runnable {
    final Audio68478 activity;

    Audio68478_BlinkRunnable(Audio68478 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, nothing toggles and blinkVisible keeps its value.
        if (activity.currentTimeView != null) {
            // blinkVisible names the state to apply now, then flips, so alternate runs show and
            // hide the view; it never reschedules itself.
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
