package com.lorvivik.rayAPP;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio68456 activity;

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            Audio68456.access$5600(activity, Audio68456.access$3000(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    ProgressSeekListener(Audio68456 activity) {
        this.activity = activity;
    }
}
