package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68447_ResetFlagOnClick implements DialogInterface.OnClickListener {

	final Audio68447 player;

	Audio68447_ResetFlagOnClick(Audio68447 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface d, int whichButton) {
		// Any button closes the info dialog, so the flag is cleared whatever whichButton is.
		player.showingTrackInfo = false;
	}
}
