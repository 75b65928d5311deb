/*
 * Clears showingTrackInfo whichever dialog button is pressed, so the player no longer treats track
 * info as shown.
 */
package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68462_ResetFlagOnClick implements DialogInterface.OnClickListener {

	final Audio68462 player;

	Audio68462_ResetFlagOnClick(Audio68462 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface d, int whichButton) {
		player.showingTrackInfo = false;
	}
}
