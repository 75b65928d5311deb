package com.lorvivik.rayAPP;

import android.widget.ScrollView;

final class ScrollToPositionRunnableLite implements Runnable {

	final Audio68455 player;
	final ScrollView scrollView;

	ScrollToPositionRunnableLite(Audio68455 player, ScrollView sv) {
		this.player = player;
		scrollView = sv;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
