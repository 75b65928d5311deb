package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog's button is pressed.
 */
final class Audio68460_ResetFlagOnClick implements DialogInterface.OnClickListener {

	final Audio68460 player;

	Audio68460_ResetFlagOnClick(Audio68460 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface d, int whichButton) {
		player.showingTrackInfo = false;
	}
}
