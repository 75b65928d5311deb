package com.lorvivik.rayAPP;

import android.widget.ScrollView;

final class ScrollToPositionRunnable62 implements Runnable {

	final Audio68462 player;
	final ScrollView scrollView;

	ScrollToPositionRunnable62(Audio68462 $player, ScrollView sv) {
		player = $player;
		scrollView = sv;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
