package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
  implements ServiceConnection
{
  final Audio68447 audio;

  AudioServiceConnection(Audio68447 paramAudio68447)
  {
    audio = paramAudio68447;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    audio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    audio.serviceBound = true;
    audio.updateSeekBar();
    Audio68447.access$3900();
    if (audio.audioService.getPlayerState() == PlayerState.Paused)
      Audio68447.access$6400(audio);
    if ((audio.playlist != null) && (audio.audioService != null))
    {
      Playlist localPlaylist = audio.audioService.getPlaylist();
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        if (audio.playlist.matches(localPlaylist))
        {
          audio.playlist = localPlaylist;
          audio.audioService.refreshPlaylist();
          AudioService localAudioService2 = audio.audioService;
          localAudioService2.setPlaybackOption(Audio68447.access$4600());
          Audio68447.access$4600();
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)audio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // the service has no playlist yet: hand it ours
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.refreshPlaylist();
        AudioService localAudioService1 = audio.audioService;
        localAudioService1.setPlaybackOption(Audio68447.access$4600());
      }
      Audio68447.access$4600();
      if (audio.initialLoad)
      {
        Audio68447.access$7200(audio);
        Audio68447.access$7300(audio);
      }
    }
    Audio68447.access$6700(audio);
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    audio.serviceBound = false;
  }
}
