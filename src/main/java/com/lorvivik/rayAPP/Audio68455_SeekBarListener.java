/*
 * Seek-bar listener that turns user drags into seeks on the player's audio service and keeps the
 * elapsed-time label in step.
 */
package com.lorvivik.rayAPP;

import android.widget.SeekBar;

final class Audio68455_SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio68455 player;

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code are ignored. The seek is applied only when the service is
        // playing this screen's playlist, but the label follows the drag either way.
        if (fromUser && player.audioService != null) {
            if (player.isPlayingCurrentPlaylist()) {
                player.audioService.seekTo(progress);
            }
            player.setCurrentTimeText(Audio68455.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    Audio68455_SeekBarListener(Audio68455 player) {
        this.player = player;
    }
}
