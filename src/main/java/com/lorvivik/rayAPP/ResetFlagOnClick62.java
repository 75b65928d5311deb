package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class ResetFlagOnClick62 implements DialogInterface.OnClickListener {

	final Audio68462 player;

	ResetFlagOnClick62(Audio68462 $player) {
		player = $player;
	}

	@Override
	public final void onClick(DialogInterface d, int whichButton) {
		player.showingTrackInfo = false;
	}
}
