package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class ResetFlagOnCancel62 implements DialogInterface.OnCancelListener {

	final Audio68462 player;

	ResetFlagOnCancel62(Audio68462 $player) {
		player = $player;
	}

	@Override
	public final void onCancel(DialogInterface d) {
		player.showingTrackInfo = false;
	}
}
