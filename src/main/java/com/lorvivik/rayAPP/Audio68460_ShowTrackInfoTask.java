/*
 * Shows the track info dialog with details taken only from the track, after removing the wait
 * dialog and clearing the pending fetch. Artist, album, year and stream fields are blanked, title
 * and description come from the track, and the scroll offset resets to 0.
 */
package com.lorvivik.rayAPP;

final class Audio68460_ShowTrackInfoTask implements Runnable {

	final Audio68460 player;
	final AudioItem track;

	Audio68460_ShowTrackInfoTask(Audio68460 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void run() {
		player.removeDialog(Audio68460.WAIT_TRACK_INFO_DIALOG);
		player.trackInfoItem = null;
		player.trackInfoTask = null;
		player.trackInfoTitle = track.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = track.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(Audio68460.TRACK_INFO_DIALOG);
	}
}
