package com.lorvivik.rayAPP;

final class Audio68456_BlinkRunnable implements Runnable {
    final Audio68456 activity;

    // Alternates the time view between visible and invisible on each run.
    public final void run() {
        boolean z = false;
        if (activity.currentTimeView != null) {
            if (activity.destroyed) {
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            Audio68456 audio68456 = activity;
            if (!activity.destroyed) {
                z = true;
            }
            audio68456.destroyed = z;
        }
    }

    Audio68456_BlinkRunnable(Audio68456 activity) {
        this.activity = activity;
    }
}
