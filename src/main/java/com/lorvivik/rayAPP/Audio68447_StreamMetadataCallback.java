package com.lorvivik.rayAPP;

final class Audio68447_StreamMetadataCallback
  implements StreamMetadataListener
{
  final Audio68447 audio;
  final AudioItem item;

  Audio68447_StreamMetadataCallback(Audio68447 paramAudio68447, AudioItem paramAudioItem)
  {
    audio = paramAudio68447;
    item = paramAudioItem;
  }

  @Override
  public final void onMetadataReceived(StreamMetadata paramStreamMetadata)
  {
    audio.removeDialog(3);
    audio.pendingItem = null;
    if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.empty()))
    {
      String str1 = System.getProperty("line.separator");
      if (paramStreamMetadata.getSongTitle().length() > 0)
        audio.trackInfoTitle = (item.getTitle() + str1 + str1 + paramStreamMetadata.getSongTitle());
      else
        audio.trackInfoTitle = item.getTitle();
      String str2;
      if (paramStreamMetadata.getStatus() != 0)
        str2 = audio.getString(R.string.metadata_status_online);
      else
        str2 = audio.getString(R.string.metadata_status_offline);
      audio.trackInfoShoutcast = (str2 + str1 + audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getCurrentListeners()), Integer.valueOf(paramStreamMetadata.getUniqueListeners()) }) + str1 + audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getPeakListeners()) }) + str1 + audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamMetadata.getMaxListeners()) }) + str1 + audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamMetadata.getBitrate()) }));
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
    audio.trackInfoLoader = null;
    audio.showDialog(2);
  }
}
