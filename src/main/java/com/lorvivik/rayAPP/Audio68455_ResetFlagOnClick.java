/*
 * Clears showingTrackInfo whichever dialog button is pressed, so the player no longer treats track
 * info as shown.
 */
package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68455_ResetFlagOnClick implements DialogInterface.OnClickListener {

	final Audio68455 player;

	Audio68455_ResetFlagOnClick(Audio68455 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface d, int button) {
		player.showingTrackInfo = false;
	}
}
