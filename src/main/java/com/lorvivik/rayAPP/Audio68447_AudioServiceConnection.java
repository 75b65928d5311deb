package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio68447_AudioServiceConnection
  implements ServiceConnection
{
  final Audio68447 audio;

  Audio68447_AudioServiceConnection(Audio68447 paramAudio68447)
  {
    audio = paramAudio68447;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    audio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    audio.serviceBound = true;
    audio.updateSeekBar();
    if (audio.audioService.getState() == PlayerState.Paused)
      audio.startTimeBlink();
    if ((audio.playlist != null) && (audio.audioService != null))
    {
      Playlist localPlaylist = audio.audioService.getPlaylist();
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        if (audio.playlist.isSamePlaylist(localPlaylist))
        {
          audio.playlist = localPlaylist;
          audio.audioService.applyPlaylist();
          AudioService localAudioService2 = audio.audioService;
          localAudioService2.setUseCache(false);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)audio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // the service has no playlist yet: hand it ours
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.applyPlaylist();
        AudioService localAudioService1 = audio.audioService;
        localAudioService1.setUseCache(false);
      }
      if (audio.initialLoad)
      {
        audio.playTrack(0);
        audio.initialLoad = false;
      }
    }
    audio.updateModeIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    audio.serviceBound = false;
  }
}
