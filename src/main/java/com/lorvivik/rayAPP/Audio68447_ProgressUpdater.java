/*
 * Copies the audio service's position to the seek bar and time label, showing 0:00 for -1. It
 * reposts itself every second while the service plays, so the loop stops once playback does.
 */
package com.lorvivik.rayAPP;

final class Audio68447_ProgressUpdater implements Runnable {

	final Audio68447 player;

	Audio68447_ProgressUpdater(Audio68447 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				int pos = player.audioService.getPosition();
				if (pos != -1) {
					player.seekBar.setProgress(pos);
					player.setCurrentTimeText(Audio68447.formatTime(pos));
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
