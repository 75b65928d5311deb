/*
 * Turns stream metadata for one track into the player's track-info fields, then replaces dialog 3
 * with dialog 2. Null or empty metadata yields just the track title. Otherwise the song title is
 * appended and a status block is built from the metadata counters. Artist, album and year stay
 * blank here.
 */
package com.lorvivik.rayAPP;

final class Audio68455_StreamMetadataCallback implements StreamMetadataListener {

	final Audio68455 player;
	final AudioItem track;

	Audio68455_StreamMetadataCallback(Audio68455 player, AudioItem track) {
		this.player = player;
		this.track = track;
	}

	@Override
	public final void onMetadataReceived(StreamMetadata metadata) {
		player.removeDialog(3);
		player.trackInfoItem = null;
		// The check uses ==, so it matches only the very instance that empty() returns.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			player.trackInfoTitle = track.getTitle();
			player.trackInfoShoutcast = "";
		} else {
			String newLine = System.getProperty("line.separator");
			// For example, track Radio with song Tune gives Radio, a blank line, then Tune; an
			// empty song title leaves just Radio.
			if (metadata.getSongTitle().length() > 0)
				player.trackInfoTitle = track.getTitle() + newLine + newLine + metadata.getSongTitle();
			else
				player.trackInfoTitle = track.getTitle();
			// Five lines joined by the system line separator: online or offline by non-zero
			// status, then current and unique listeners, peak, maximum and bitrate, each from a
			// string resource.
			player.trackInfoShoutcast =
						player.getString((metadata.getStatus() != 0) ?
							R.string.metadata_status_online :
							R.string.metadata_status_offline) + newLine +
						player.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine +
						player.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()) + newLine +
						player.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()) + newLine +
						player.getString(R.string.metadata_bitrate,
							metadata.getBitrate());
		}
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoDescription = track.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.trackInfoTask = null;
		player.showDialog(2);
	}
}
