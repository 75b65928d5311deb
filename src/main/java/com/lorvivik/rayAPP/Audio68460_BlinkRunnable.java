package com.lorvivik.rayAPP;

import android.view.View;

// Flips the view's visibility on each run, so repeated posting makes it blink.
final class Audio68460_BlinkRunnable implements Runnable {

	final Audio68460 player;

	Audio68460_BlinkRunnable(Audio68460 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		// Without a time view nothing toggles and blinkVisible keeps its value.
		if (player.currentTimeView != null) {
			if (player.blinkVisible)
				player.currentTimeView.setVisibility(View.VISIBLE);
			else
				player.currentTimeView.setVisibility(View.INVISIBLE);
			player.blinkVisible = !player.blinkVisible;
		}
	}
}
