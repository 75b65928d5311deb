package com.lorvivik.rayAPP;

import android.widget.ScrollView;

final class ScrollToBottom implements Runnable {

	final Audio68460 player;
	final ScrollView scrollView;

	ScrollToBottom(Audio68460 $player, ScrollView sv) {
		player = $player;
		scrollView = sv;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
