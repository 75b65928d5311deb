/*
 * Applies playlist-manager broadcasts to an Audio68456 activity. On LOADED or EXPANDED it takes
 * the static current playlist from Audio68456_PlaylistManager and reapplies the activity's repeat
 * and play-order settings. It then hands the playlist to the service and refreshes the list. If
 * the bound service had no playlist or the same one, the service is switched over and the playlist
 * applied. NOT_LOADED starts an expand, so a file that was not loaded falls back to building the
 * playlist. EXPANDED and an ERROR with ERROR_EXPANDING both hide the progress indicator.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68456_PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio68456 activity;

    public Audio68456_PlaylistManagerReceiver(final Audio68456 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if ("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {


            // Determine if the service is currently using the playlist that will be reloaded.
            boolean serviceUsesPlaylist = false;
            if (activity.audioService != null) {
                // This is computed before activity.playlist is replaced, because the comparison
                // must be against the old playlist. It is true when the service holds no playlist,
                // and false when the service is unbound.
                serviceUsesPlaylist = (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            }

            // The modes are read from the activity before its playlist is replaced, then pushed
            // onto the new playlist, so the activity's current settings override the ones the new
            // playlist carried.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder shuffleMode = activity.getPlaylistMode();

            final Playlist playlist = Audio68456_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                Audio68456.updateServicePlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());
                Audio68456.updateModeIndicators(activity);
                // Only the loaded path saves the playlist and updates the mode indicators; the
                // expanded path does neither.
                activity.savePlaylist();

                if (serviceUsesPlaylist) {
                    // audioService cannot be null here, because serviceUsesPlaylist only becomes
                    // true when it was non-null above.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

                activity.updateSeekBar();

                // Restores the blinking when playback was paused on this playlist, since the
                // reload refreshed the screen.
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    Audio68456.startBlinking(activity);
                }

            }

        } else if ("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // No saved playlist was usable, so the activity asks for an expand instead.
            activity.expandPlaylist();
        } else if ("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Determine if the service is currently using the playlist that will be reloaded.
            boolean serviceUsesPlaylist = false;
            if (activity.audioService != null) {
                serviceUsesPlaylist = (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            }

            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder shuffleMode = activity.getPlaylistMode();

            final Playlist playlist = Audio68456_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                Audio68456.updateServicePlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());

                if (serviceUsesPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

            }

            // Runs whether or not a playlist was available, so the indicator never stays up after
            // an expand.
            activity.hideProgressIndicator();
        } else if ("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do after saving.
        } else if ("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.ERROR".equals(action)) {

            final String statusName = intent.getStringExtra(
                    "com.lorvivik.rayAPP.PlaylistManager.extra.STATUS");

            if (statusName != null) {

                // valueOf throws on an unknown status name; only ERROR_EXPANDING is acted on, and
                // every other status is ignored.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
