package com.lorvivik.rayAPP;

final class MetadataCallbackLite implements MetadataListener {

	final Audio68455 player;
	final AudioItem audioItem;

	MetadataCallbackLite(Audio68455 player, AudioItem audioItem) {
		this.player = player;
		this.audioItem = audioItem;
	}

	@Override
	public final void onMetadata(MetadataResult result) {
		player.removeDialog(3);
		Audio68455.clearTrackInfo(player);
		player.trackInfoTitle = audioItem.getTitle();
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
		player.trackInfoPath = audioItem.getPath();
		Audio68455.refreshTrackInfo(player);
		player.showingTrackInfo = true;
		Audio68455.clearTrackInfoLoader(player);
		player.showDialog(2);
	}
}
