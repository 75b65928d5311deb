package com.lorvivik.rayAPP;

import android.widget.SeekBar;

/** Listener for seek bar changes from user interaction. */
final class Audio68466_SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio68466 activity;

    Audio68466_SeekBarListener(Audio68466 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act; progress set by the updater arrives with fromUser false and is not
        // sent back to the service.
        if (fromUser && activity.audioService != null) {
            // With another playlist playing, no seek is sent, but the time text still follows the
            // thumb.
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            Audio68466.setCurrentTimeText(activity, Audio68466.formatTime(progress));
        }
    }

    /** Required by interface; no action needed. */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** Required by interface; no action needed. */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
