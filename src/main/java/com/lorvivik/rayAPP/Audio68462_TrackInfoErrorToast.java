package com.lorvivik.rayAPP;

import android.widget.Toast;

/**
 * Posted when the wait dialog has no item to fetch. It closes that dialog and reports the failure.
 */
final class Audio68462_TrackInfoErrorToast implements Runnable {

	final Audio68462 player;

	Audio68462_TrackInfoErrorToast(Audio68462 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(Audio68462.WAIT_TRACK_INFO_DIALOG);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
