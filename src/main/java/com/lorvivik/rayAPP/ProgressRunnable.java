package com.lorvivik.rayAPP;

final class ProgressRunnable implements Runnable {

	final Audio68460 player;

	ProgressRunnable(Audio68460 $player) {
		player = $player;
	}

	@Override
	public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				int pos = player.audioService.getPosition();
				if (pos != -1) {
					player.seekBar.setProgress(pos);
					player.setCurrentTimeText(Audio68460.formatTime(pos));
				} else {
					player.seekBar.setProgress(pos);
					player.setCurrentTimeText("0:00");
				}
				if (player.audioService.isPlaying())
					player.seekBar.postDelayed(player.progressUpdater, 1000);
			}
		}
	}
}
