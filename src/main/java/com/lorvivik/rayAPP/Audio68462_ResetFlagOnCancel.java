package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears the flag that is saved with the instance state, so a
 * recreation does not reopen it.
 */
final class Audio68462_ResetFlagOnCancel implements DialogInterface.OnCancelListener {

	final Audio68462 player;

	Audio68462_ResetFlagOnCancel(Audio68462 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface d) {
		player.showingTrackInfo = false;
	}
}
