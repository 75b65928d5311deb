package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class Audio68447_CancelFetchOnCancel implements DialogInterface.OnCancelListener {

	final Audio68447 player;

	Audio68447_CancelFetchOnCancel(Audio68447 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Acts only while a fetch is active. cancel(true) may interrupt its thread, and the task,
		// the item and the wait dialog are all cleared.
		if (player.trackInfoTask != null) {
			player.trackInfoTask.cancel(true);
			player.trackInfoTask = null;
			player.trackInfoItem = null;
			player.removeDialog(Audio68447.WAIT_TRACK_INFO_DIALOG);
		}
	}
}
