/*
 * On cancel, interrupts the running track-info fetch, forgets it and its item, and removes dialog
 * id 3. With no fetch pending it does nothing.
 */
package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68455_CancelFetchOnCancel implements DialogInterface.OnCancelListener {

	final Audio68455 player;

	Audio68455_CancelFetchOnCancel(Audio68455 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.trackInfoTask != null) {
			player.trackInfoTask.cancel(true);
			player.trackInfoTask = null;
			player.trackInfoItem = null;
			player.removeDialog(3);
		}
	}
}
