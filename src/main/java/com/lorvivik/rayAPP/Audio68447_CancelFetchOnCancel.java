package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68447_CancelFetchOnCancel implements DialogInterface.OnCancelListener {

	final Audio68447 player;

	Audio68447_CancelFetchOnCancel(Audio68447 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.trackInfoLoader != null) {
			player.trackInfoLoader.cancel(true);
			player.trackInfoLoader = null;
			player.pendingItem = null;
			player.removeDialog(3);
		}
	}
}
