/*
 * Shows dialog 2 with details taken only from the item. It first removes dialog 3 and clears the
 * pending fetch. Title and description come from the item, artist, album, year and stream fields
 * are blanked, and the scroll offset resets to 0.
 */
package com.lorvivik.rayAPP;

final class Audio68455_ShowTrackInfoTask implements Runnable {

	final Audio68455 player;
	final AudioItem audioItem;

	Audio68455_ShowTrackInfoTask(Audio68455 player, AudioItem audioItem) {
		this.player = player;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.trackInfoItem = null;
		player.trackInfoTask = null;
		player.trackInfoTitle = audioItem.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = audioItem.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
