package com.lorvivik.rayAPP;

final class ShowTrackInfoTask implements Runnable {

	final Audio68447 player;
	final AudioItem track;

	ShowTrackInfoTask(Audio68447 $player, AudioItem $track) {
		player = $player;
		track = $track;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audio68447.clearTrackInfo(player);
		Audio68447.clearTrackInfoLoader(player);
		player.trackInfoTitle = track.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoPath = track.getPath();
		Audio68447.refreshTrackInfo(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
