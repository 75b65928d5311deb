/*
 * Binds the activity to the audio service and reconciles their playlists once connected. On
 * connect it stores the service, marks it bound, refreshes the seek bar and starts the blinking
 * time display if playback is paused. It then shares the playlist with the service and refreshes
 * the mode indicators. On disconnect only the bound flag is cleared; the service reference stays
 * set.
 */
package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio68456_AudioServiceConnection implements ServiceConnection {
    final Audio68456 activity;

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio68456.startBlinking(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // If the service has no tracks, it adopts this activity's playlist. If it already
            // holds the same playlist, the activity and adapter switch to the service's instance
            // so both work on one object. A different non-empty playlist is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.applyPlaylist();
                activity.audioService.setUseCache(false);
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.applyPlaylist();
                activity.audioService.setUseCache(false);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // initialLoad makes the first track start once, and clearing it keeps a later
            // reconnect from restarting playback.
            if (activity.initialLoad) {
                activity.playTrack(0);
                activity.initialLoad = false;
            }
        }
        Audio68456.updateModeIndicators(activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }

    Audio68456_AudioServiceConnection(Audio68456 activity) {
        this.activity = activity;
    }
}
