/*
 * Clears the player's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68455_ResetFlagOnCancel implements DialogInterface.OnCancelListener {

	final Audio68455 player;

	Audio68455_ResetFlagOnCancel(Audio68455 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface d) {
		player.showingTrackInfo = false;
	}
}
