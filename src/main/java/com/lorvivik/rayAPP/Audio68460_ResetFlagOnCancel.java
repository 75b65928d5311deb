package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled.
 */
final class Audio68460_ResetFlagOnCancel implements DialogInterface.OnCancelListener {

	final Audio68460 player;

	Audio68460_ResetFlagOnCancel(Audio68460 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface d) {
		player.showingTrackInfo = false;
	}
}
