package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class CancelFetchOnCancel62 implements DialogInterface.OnCancelListener {

	final Audio68462 player;

	CancelFetchOnCancel62(Audio68462 $player) {
		player = $player;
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
