package com.lorvivik.rayAPP;

import android.widget.ScrollView;

/**
 * Posted to the scroll view so that it runs after layout, restoring the saved info-dialog offset.
 */
final class Audio68462_ScrollToPositionRunnable implements Runnable {

	final Audio68462 player;
	final ScrollView scrollView;

	Audio68462_ScrollToPositionRunnable(Audio68462 player, ScrollView sv) {
		this.player = player;
		scrollView = sv;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
