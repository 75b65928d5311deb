package com.lorvivik.rayAPP;

/** Runnable that toggles the visibility of the current playback time view to make it blink. */
final class Audio68466_BlinkRunnable implements Runnable {
    final Audio68466 activity;

    Audio68466_BlinkRunnable(Audio68466 activity) {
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
