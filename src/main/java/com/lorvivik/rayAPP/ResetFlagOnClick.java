package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener {

	final Audio68447 player;

	ResetFlagOnClick(Audio68447 $player) {
		player = $player;
	}

	@Override
	public final void onClick(DialogInterface d, int whichButton) {
		player.showingTrackInfo = false;
	}
}
