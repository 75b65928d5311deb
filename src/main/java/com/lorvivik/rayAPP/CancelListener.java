package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	final Audio68460 player;

	CancelListener(Audio68460 $player) {
		player = $player;
	}

	@Override
	public final void onCancel(DialogInterface d) {
		player.showingTrackInfo = false;
	}
}
