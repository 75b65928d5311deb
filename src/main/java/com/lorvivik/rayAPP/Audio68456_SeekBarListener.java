/*
 * Seek-bar listener for the activity that turns user drags into service seeks and updates the
 * elapsed-time text.
 */
package com.lorvivik.rayAPP;

import android.widget.SeekBar;

final class Audio68456_SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio68456 activity;

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates made by code are skipped. Seeking happens only while this activity's playlist is
        // the one playing, but the label tracks the drag regardless.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(Audio68456.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    Audio68456_SeekBarListener(Audio68456 activity) {
        this.activity = activity;
    }
}
