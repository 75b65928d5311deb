package com.lorvivik.rayAPP;

/**
 * Fills the track info fields from file metadata, then swaps the wait dialog for the info dialog.
 */
final class Audio68460_MetadataCallback implements MetadataResultListener {

	final Audio68460 player;
	final AudioItem track;

	Audio68460_MetadataCallback(Audio68460 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onMetadataLoaded(MetadataResult result) {
		player.removeDialog(Audio68460.WAIT_TRACK_INFO_DIALOG);
		player.trackInfoItem = null;
		player.trackInfoTitle = track.getTitle();
		// A null result shows only the title and description. The other fields become empty rather
		// than keeping a previous track's values.
		if (result != null) {
			player.trackInfoArtist = result.getArtist();
			player.trackInfoAlbum = result.getAlbum();
			player.trackInfoYear = result.getYear();
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		// Shoutcast text applies only to live streams, so it is always cleared here.
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = track.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		// Cleared so a later cancel of the wait dialog does not target this finished lookup.
		player.trackInfoTask = null;
		player.showDialog(Audio68460.TRACK_INFO_DIALOG);
	}
}
