package com.lorvivik.rayAPP;

/**
 * Fills the track-info fields from a metadata lookup for one item and opens dialog 2.
 */
final class Audio68455_MetadataCallback implements MetadataResultListener {

	final Audio68455 player;
	final AudioItem audioItem;

	Audio68455_MetadataCallback(Audio68455 player, AudioItem audioItem) {
		this.player = player;
		this.audioItem = audioItem;
	}

	@Override
	public final void onMetadataLoaded(MetadataResult result) {
		player.removeDialog(3);
		player.trackInfoItem = null;
		player.trackInfoTitle = audioItem.getTitle();
		// A null result blanks artist, album and year, so values from an earlier item never show.
		if (result != null) {
			player.trackInfoArtist = result.getArtist();
			player.trackInfoAlbum = result.getAlbum();
			player.trackInfoYear = result.getYear();
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = audioItem.getDescription();
		// Each new dialog starts scrolled to the top.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.trackInfoTask = null;
		player.showDialog(2);
	}
}
