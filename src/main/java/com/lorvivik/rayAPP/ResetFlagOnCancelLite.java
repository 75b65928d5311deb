package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class ResetFlagOnCancelLite implements DialogInterface.OnCancelListener {

	final Audio68455 player;

	ResetFlagOnCancelLite(Audio68455 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface d) {
		player.showingTrackInfo = false;
	}
}
