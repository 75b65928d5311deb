package com.lorvivik.rayAPP;

/**
 * Builds the info dialog text for a live stream from the metadata the stream reports.
 */
final class Audio68462_StreamMetadataCallback
  implements StreamMetadataListener
{
  final Audio68462 audio;
  final AudioItem item;

  Audio68462_StreamMetadataCallback(Audio68462 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(StreamMetadata metadata)
  {
    audio.removeDialog(Audio68462.WAIT_TRACK_INFO_DIALOG);
    audio.trackInfoItem = null;
    // The shared empty instance counts as no metadata, just as null does.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String newLine = System.getProperty("line.separator");
      // A reported song title goes below the station title, separated by a blank line.
      if (metadata.getSongTitle().length() > 0)
        audio.trackInfoTitle = (item.getTitle() + newLine + newLine + metadata.getSongTitle());
      else
        audio.trackInfoTitle = item.getTitle();
      String status;
      // Any nonzero status reads as online.
      if (metadata.getStatus() != 0)
        status = audio.getString(R.string.metadata_status_online);
      else
        status = audio.getString(R.string.metadata_status_offline);
      // Status, listeners, peak, maximum and bitrate go on separate lines, joined with the
      // platform line separator.
      audio.trackInfoShoutcast = (status + newLine + audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine + audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine + audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine + audio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
    }
    else
    {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    }
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.trackInfoTask = null;
    audio.showDialog(Audio68462.TRACK_INFO_DIALOG);
  }
}
