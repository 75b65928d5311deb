package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {

	final Audio68447 player;

	ResetFlagOnCancel(Audio68447 $player) {
		player = $player;
	}

	@Override
	public final void onCancel(DialogInterface d) {
		player.showingTrackInfo = false;
	}
}
