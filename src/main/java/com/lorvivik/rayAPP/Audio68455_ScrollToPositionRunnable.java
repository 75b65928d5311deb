/*
 * When run, restores the given ScrollView to the player's saved vertical offset, trackInfoScrollY,
 * with horizontal offset 0.
 */
package com.lorvivik.rayAPP;

import android.widget.ScrollView;

final class Audio68455_ScrollToPositionRunnable implements Runnable {

	final Audio68455 player;
	final ScrollView scrollView;

	Audio68455_ScrollToPositionRunnable(Audio68455 player, ScrollView sv) {
		this.player = player;
		scrollView = sv;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
