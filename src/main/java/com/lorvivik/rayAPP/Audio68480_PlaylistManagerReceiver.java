/*
 * Reacts to Audio68480 playlist manager broadcasts. A loaded or expanded playlist is fetched from
 * Audio68480_PlaylistManager.getCurrentPlaylist, takes on the activity's current repeat mode and
 * play order, and replaces the activity's playlist and list view. A playlist that failed to load
 * triggers expandPlaylist. A finished or failed expansion hides the progress indicator.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68480_PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio68480 activity;

    public Audio68480_PlaylistManagerReceiver(Audio68480 activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        // Becomes false when there is no audio service or the service holds a different playlist;
        // a service with no playlist counts as using this one. While it stays true audioService is
        // non-null, which the later setPlaylist call relies on.
        boolean serviceUsesPlaylist = true;
        String action = intent.getAction();
        if ("com.lorvivik.rayAPP.Audio68480.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
            if ((this.activity.audioService == null) ||
                    (this.activity.audioService.getPlaylist() != null &&
                    !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))){
                serviceUsesPlaylist = false;
            }
            // Modes are read from the activity before the playlist is replaced, so the modes
            // already in effect carry over to the loaded playlist.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio68480_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null){
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only the load path calls savePlaylist; the expanded path below does not.
                this.activity.savePlaylist();
                // The playlist is pushed into the service and applied only when the service was
                // already on this playlist.
                if (serviceUsesPlaylist){
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }
                this.activity.updateSeekBar();
                // Resumes blinking when the service is paused while playing this playlist.
                if ((this.activity.audioService != null) && (this.activity.isPlayingCurrentPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
                    this.activity.startBlinking();
            }
        }
        else if ("com.lorvivik.rayAPP.Audio68480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
            // A playlist that could not be loaded is rebuilt by expansion instead.
            this.activity.expandPlaylist();
        }
        else if ("com.lorvivik.rayAPP.Audio68480.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
            if ((this.activity.audioService == null) ||
                    (this.activity.audioService.getPlaylist() != null &&
                    !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))){
                serviceUsesPlaylist = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playlistMode = this.activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio68480_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null){
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playlistMode);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (serviceUsesPlaylist){
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }
            }
            // Hidden whether or not a playlist was fetched, ending the progress display for the
            // expansion.
            this.activity.hideProgressIndicator();
        }
        else if (!"com.lorvivik.rayAPP.Audio68480.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
            // PLAYLIST_SAVED is ignored. Of the error statuses, only ERROR_EXPANDING hides the
            // progress indicator; the others leave the display unchanged.
            if ("com.lorvivik.rayAPP.Audio68480.PlaylistManager.broadcast.ERROR".equals(action)){
                String status = intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS");
                if (status != null)
                switch (PlaylistStatus.valueOf(status)){
                    case ERROR_EXPANDING:
                        this.activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
