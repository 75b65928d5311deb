/*
 * Runnable that refreshes the seek bar and elapsed-time label from the audio service's current
 * position.
 */
package com.lorvivik.rayAPP;

final class Audio68456_ProgressUpdater implements Runnable {
    final Audio68456 activity;

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int currentPos = activity.audioService.getPosition();
                // A position of -1 is treated as no position, so the label shows 0:00 instead of
                // formatting the value.
                if (currentPos == -1) {
                    activity.seekBar.setProgress(currentPos);
                    activity.setCurrentTimeText("0:00");
                } else {
                    activity.seekBar.setProgress(currentPos);
                    activity.setCurrentTimeText(Audio68456.formatTime(currentPos));
                }
                // It reschedules seekBarUpdater every 1000 ms only while playing, so the loop ends
                // once playback pauses or stops.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekBarUpdater, 1000);
                }
            }
        }
    }

    Audio68456_ProgressUpdater(Audio68456 activity) {
        this.activity = activity;
    }
}
