package com.lorvivik.rayAPP;

import android.content.DialogInterface;

/**
 * Cancelling the wait dialog cancels the running lookup, clears its state and removes the dialog.
 * With no task running, nothing changes.
 */
final class Audio68460_CancelFetchOnCancel implements DialogInterface.OnCancelListener {

	final Audio68460 player;

	Audio68460_CancelFetchOnCancel(Audio68460 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.trackInfoTask != null) {
			// The true argument allows interrupting a lookup that is already running.
			player.trackInfoTask.cancel(true);
			player.trackInfoTask = null;
			player.trackInfoItem = null;
			player.removeDialog(Audio68460.WAIT_TRACK_INFO_DIALOG);
		}
	}
}
