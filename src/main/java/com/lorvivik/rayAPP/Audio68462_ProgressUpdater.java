package com.lorvivik.rayAPP;

/**
 * Polls the service position once a second. It reschedules itself only while the service is
 * playing, so polling ends when playback does.
 */
final class Audio68462_ProgressUpdater implements Runnable {

	final Audio68462 player;

	Audio68462_ProgressUpdater(Audio68462 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				int pos = player.audioService.getPosition();
				// -1 means there is no position. The time then reads 0:00.
				if (pos != -1) {
					player.seekBar.setProgress(pos);
					player.setCurrentTimeText(Audio68462.formatTime(pos));
				} else {
					player.seekBar.setProgress(pos);
					player.setCurrentTimeText("0:00");
				}
				if (player.audioService.isPlaying())
					player.seekBar.postDelayed(player.seekBarUpdater, 1000);
			}
		}
	}
}
