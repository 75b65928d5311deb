/*
 * Closes the player's wait-for-track-info dialog and shows a long toast reporting that track info
 * could not be fetched.
 */
package com.lorvivik.rayAPP;

import android.widget.Toast;

final class Audio68447_TrackInfoErrorToast implements Runnable {

	final Audio68447 player;

	Audio68447_TrackInfoErrorToast(Audio68447 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(Audio68447.WAIT_TRACK_INFO_DIALOG);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
