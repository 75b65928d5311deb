package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Reconciles playlists on bind. A service holding an equal, non-empty playlist keeps its own
 * instance, and a service with an empty or absent playlist is given ours.
 */
final class Audio68460_AudioServiceConnection
  implements ServiceConnection
{
  final Audio68460 audio;

  Audio68460_AudioServiceConnection(Audio68460 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be the app's ServiceBinder; anything else throws ClassCastException.
    audio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    audio.serviceBound = true;
    audio.updateSeekBar();
    // This reflects the service state before any playlist check, whichever playlist is paused.
    if (audio.audioService.getState() == PlayerState.Paused)
      audio.startBlinking();
    if ((audio.playlist != null) && (audio.audioService != null))
    {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      // A service playlist with no items is treated like none and is replaced by ours.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        if (audio.playlist.isSamePlaylist(servicePlaylist))
        {
          // Adopting the service's instance means the activity, the adapter and the service share
          // one object, so index changes show in the list.
          audio.playlist = servicePlaylist;
          audio.audioService.applyPlaylist();
          audio.audioService.setUseCache(false);
          PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        // the service has no playlist yet: hand it ours
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.applyPlaylist();
        audio.audioService.setUseCache(false);
      }
      // Playback of the first track happens once per fresh start; clearing the flag stops a later
      // rebind from restarting it.
      if (audio.initialLoad)
      {
        audio.playFirstTrack();
        audio.initialLoad = false;
      }
    }
    audio.updateModeIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag is cleared; audioService keeps its last reference after disconnection.
    audio.serviceBound = false;
  }
}
