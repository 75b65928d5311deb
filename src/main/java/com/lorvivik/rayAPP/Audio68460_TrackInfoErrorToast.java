package com.lorvivik.rayAPP;

import android.widget.Toast;

/**
 * Closes the wait dialog and reports in a long toast that no track info could be fetched.
 */
final class Audio68460_TrackInfoErrorToast implements Runnable {

	final Audio68460 player;

	Audio68460_TrackInfoErrorToast(Audio68460 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(Audio68460.WAIT_TRACK_INFO_DIALOG);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
