/*
 * Passes seek bar drags to the player, acting only on user changes. The service seeks only while
 * it plays the player's own playlist, but the time label follows the drag either way. Touch start
 * and stop are ignored.
 */
package com.lorvivik.rayAPP;

import android.widget.SeekBar;

final class Audio68462_SeekBarListener
	implements SeekBar.OnSeekBarChangeListener {

	final Audio68462 player;

	Audio68462_SeekBarListener(Audio68462 player) {
		this.player = player;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,
									int seekTo, boolean fromUser) {
		if (fromUser && player.audioService != null) {
			if (player.isPlayingCurrentPlaylist())
				player.audioService.seekTo(seekTo);
			player.setCurrentTimeText(Audio68462.formatTime(seekTo));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
