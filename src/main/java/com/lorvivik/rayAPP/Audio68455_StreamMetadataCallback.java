package com.lorvivik.rayAPP;

final class Audio68455_StreamMetadataCallback implements StreamMetadataListener {

	final Audio68455 player;
	final AudioItem track;

	Audio68455_StreamMetadataCallback(Audio68455 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onMetadataReceived(StreamMetadata md) {
		player.removeDialog(3);
		player.trackInfoItem = null;
		if (md == null || md == StreamMetadata.empty()) {
			player.trackInfoTitle = track.getTitle();
			player.trackInfoShoutcast = "";
		} else {
			String LF = System.getProperty("line.separator");
			if (md.getSongTitle().length() > 0)
				player.trackInfoTitle = track.getTitle() + LF + LF + md.getSongTitle();
			else
				player.trackInfoTitle = track.getTitle();
			player.trackInfoShoutcast =
						player.getString((md.getStatus() != 0) ?
							R.string.metadata_status_online :
							R.string.metadata_status_offline) + LF +
						player.getString(R.string.metadata_current_listeners,
							md.getCurrentListeners(), md.getUniqueListeners()) + LF +
						player.getString(R.string.metadata_peak_listeners,
							md.getPeakListeners()) + LF +
						player.getString(R.string.metadata_max_listeners,
							md.getMaxListeners()) + LF +
						player.getString(R.string.metadata_bitrate,
							md.getBitrate());
		}
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoDescription = track.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.itemTask = null;
		player.showDialog(2);
	}
}
