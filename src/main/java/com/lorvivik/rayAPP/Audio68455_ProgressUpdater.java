package com.lorvivik.rayAPP;

/**
 * Refreshes the seek bar and time label from the service's position.
 */
final class Audio68455_ProgressUpdater implements Runnable {

	final Audio68455 player;

	Audio68455_ProgressUpdater(Audio68455 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				int pos = player.audioService.getPosition();
				// -1 means no position. The bar clamps it to its minimum and the label reads
				// "0:00".
				if (pos != -1) {
					player.seekBar.setProgress(pos);
					player.setCurrentTimeText(Audio68455.formatTime(pos));
				} else {
					player.seekBar.setProgress(pos);
					player.setCurrentTimeText("0:00");
				}
				// It reschedules itself every 1000 ms only while playing. After a pause or stop it
				// must be posted again to resume.
				if (player.audioService.isPlaying())
					player.seekBar.postDelayed(player.seekBarUpdater, 1000);
			}
		}
	}
}
