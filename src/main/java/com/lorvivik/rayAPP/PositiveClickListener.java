package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {

	final Audio68460 player;

	PositiveClickListener(Audio68460 $player) {
		player = $player;
	}

	@Override
	public final void onClick(DialogInterface d, int whichButton) {
		player.showingTrackInfo = false;
	}
}
