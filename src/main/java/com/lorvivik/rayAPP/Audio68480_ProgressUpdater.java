package com.lorvivik.rayAPP;

/** Runnable that updates the seek bar and time text, repeating every second while playing. */
final class Audio68480_ProgressUpdater implements Runnable {
    final Audio68480 activity;

    Audio68480_ProgressUpdater(Audio68480 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();

                // -1 means no position is available, so the label shows 0:00.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(Audio68480.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText("0:00");
                }

                // The updater reschedules itself a second later only while playing. The loop ends
                // on pause, stop, or a missing service or bar, and must be restarted from outside.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
                }
            }
        }
    }
}
