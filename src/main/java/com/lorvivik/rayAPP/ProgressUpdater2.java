package com.lorvivik.rayAPP;

final class ProgressUpdater2 implements Runnable {
    final Audio68456 activity;

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int currentPos = activity.audioService.getCurrentPosition();
                if (currentPos == -1) {
                    activity.seekBar.setProgress(currentPos);
                    Audio68456.access$5600(activity, "0:00");
                } else {
                    activity.seekBar.setProgress(currentPos);
                    Audio68456.access$5600(activity, Audio68456.access$3000(currentPos));
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            } else {
                Audio68456.access$3900();
            }
        }
    }

    ProgressUpdater2(Audio68456 activity) {
        this.activity = activity;
    }
}
