package com.lorvivik.rayAPP;

import android.widget.SeekBar;

final class Audio68460_SeekBarListener
	implements SeekBar.OnSeekBarChangeListener {

	final Audio68460 player;

	Audio68460_SeekBarListener(Audio68460 player) {
		this.player = player;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,
									int seekTo, boolean fromUser) {
		// Only user drags seek, and only when the service plays this playlist. The time label
		// follows the drag either way.
		if (fromUser && player.audioService != null) {
			if (player.isPlayingCurrentPlaylist())
				player.audioService.seekTo(seekTo);
			player.setCurrentTimeText(Audio68460.formatTime(seekTo));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
