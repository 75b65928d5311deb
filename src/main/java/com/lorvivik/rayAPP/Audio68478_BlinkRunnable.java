package com.lorvivik.rayAPP;

/** Runnable that toggles the visibility of the current playback time view to make it blink. */
final class Audio68478_BlinkRunnable implements Runnable {
    final Audio68478 activity;

    Audio68478_BlinkRunnable(Audio68478 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(0);
            } else {
                activity.timeCurrentView.setVisibility(4);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
