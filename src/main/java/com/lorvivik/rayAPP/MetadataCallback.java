package com.lorvivik.rayAPP;

final class MetadataCallback implements MetadataListener {

	final Audio68447 player;
	final AudioItem track;

	MetadataCallback(Audio68447 $player, AudioItem $track) {
		player = $player;
		track = $track;
	}

	@Override
	public final void onMetadata(MetadataResult result) {
		player.removeDialog(3);
		Audio68447.clearTrackInfo(player);
		player.trackInfoTitle = track.getTitle();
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
		player.trackInfoPath = track.getPath();
		Audio68447.refreshTrackInfo(player);
		player.showingTrackInfo = true;
		Audio68447.clearTrackInfoLoader(player);
		player.showDialog(2);
	}
}
