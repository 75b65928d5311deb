/*
 * Clears the player's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68447_ResetFlagOnCancel implements DialogInterface.OnCancelListener {

	final Audio68447 player;

	Audio68447_ResetFlagOnCancel(Audio68447 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface d) {
		player.showingTrackInfo = false;
	}
}
