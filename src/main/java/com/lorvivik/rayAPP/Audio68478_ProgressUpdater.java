package com.lorvivik.rayAPP;

/** Runnable that updates the seek bar and time text, repeating every second while playing. */
final class Audio68478_ProgressUpdater implements Runnable {
    final Audio68478 activity;

    Audio68478_ProgressUpdater(Audio68478 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Runs only with both the service and the seek bar present; otherwise it stops without
        // scheduling another run.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();

                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    Audio68478.setCurrentTimeText(activity, Audio68478.formatTime(position));
                } else {
                    // -1 means the service has no position, so the text shows 0:00 instead of a
                    // formatted -1.
                    activity.seekBar.setProgress(position);
                    Audio68478.setCurrentTimeText(activity, "0:00");
                }

                if (activity.audioService.isPlaying()) {
                    // Repeats through activity.seekBarUpdater every 1000 ms, but only while
                    // playing; once paused or stopped, nothing here schedules another run.
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000L);
                }
            }
        }
    }
}
