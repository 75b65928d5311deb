package com.lorvivik.rayAPP;

import android.widget.ScrollView;

/**
 * Scrolls the track info view to the stored offset, run after layout via post.
 */
final class Audio68460_ScrollToPositionRunnable implements Runnable {

	final Audio68460 player;
	final ScrollView scrollView;

	Audio68460_ScrollToPositionRunnable(Audio68460 player, ScrollView sv) {
		this.player = player;
		scrollView = sv;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
