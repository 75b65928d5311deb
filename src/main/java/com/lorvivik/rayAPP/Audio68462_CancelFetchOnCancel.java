/*
 * On cancel, interrupts the running track-info fetch, forgets it and its item, and removes the
 * wait dialog. With no fetch pending it does nothing.
 */
package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68462_CancelFetchOnCancel implements DialogInterface.OnCancelListener {

	final Audio68462 player;

	Audio68462_CancelFetchOnCancel(Audio68462 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.trackInfoTask != null) {
			player.trackInfoTask.cancel(true);
			player.trackInfoTask = null;
			player.trackInfoItem = null;
			player.removeDialog(Audio68462.WAIT_TRACK_INFO_DIALOG);
		}
	}
}
