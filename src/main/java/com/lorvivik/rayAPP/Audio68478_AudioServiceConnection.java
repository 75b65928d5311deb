/*
 * Handles the audio service binding for an Audio68478 screen. On connect it stores the service,
 * refreshes the seek bar and starts blinking when playback is paused. It then reconciles
 * playlists: the activity adopts the service's playlist when the two match, or hands its own
 * playlist to a service that has none. It ends by refreshing the mode indicators.
 */
package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Callback for when the audio player service connects. */
final class Audio68478_AudioServiceConnection implements ServiceConnection {
    /**
     * The activity whose audioService, serviceBound, playlist and initialLoad fields this callback
     * reads and writes.
     */
    final Audio68478 activity;

    Audio68478_AudioServiceConnection(Audio68478 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        // Only PlayerState.Paused starts blinking here.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio68478.startBlinking(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Service already has a playlist — adopt it if it matches the activity's playlist
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // Both sides now share the service's playlist object, so the adapter is
                    // re-pointed to it below. A non-empty service playlist that does not match is
                    // left alone, and the activity keeps its own.
                    activity.playlist = servicePlaylist;
                    activity.audioService.applyPlaylist();
                    activity.audioService.setUseCache(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // Service has no playlist — give it the activity's playlist
                activity.audioService.setPlaylist(activity.playlist);
                // applyPlaylist and setUseCache(false) follow in both branches that settle on a
                // shared playlist.
                activity.audioService.applyPlaylist();
                activity.audioService.setUseCache(false);
            }

            // This runs after either branch, even when the service kept a different playlist; the
            // first track is started before the flag is cleared.
            if (activity.initialLoad) {
                Audio68478.playFirstTrack(activity);
                Audio68478.clearInitialLoad(activity);
            }
        }

        Audio68478.updateModeIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
