package com.lorvivik.rayAPP;

final class ShowTrackInfoTaskLite implements Runnable {

	final Audio68455 player;
	final AudioItem audioItem;

	ShowTrackInfoTaskLite(Audio68455 player, AudioItem audioItem) {
		this.player = player;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audio68455.clearTrackInfo(player);
		Audio68455.clearTrackInfoLoader(player);
		player.trackInfoTitle = audioItem.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoPath = audioItem.getPath();
		Audio68455.refreshTrackInfo(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
