package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The following class is used to receive broadcasts from the playlist manager and respond to them as needed.
public class Audio68478_PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio68478 activity;

    public Audio68478_PlaylistManagerReceiver(Audio68478 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();

        if ("com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction))
        {
            // True when the audio service exists and has either no playlist or this activity's playlist,
            // in which case it gets the new playlist below.
            boolean serviceUsesPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null ||
                                      activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            // serviceUsesPlaylist was computed above against the old playlist; it must stay before
            // the replacement, or it would compare the new one.
            RepeatMode repeatMode = activity.getRepeatMode();
            // Current modes are reapplied to the new playlist so a load keeps them.
            PlayOrder playOrder = activity.getPlaylistMode();

            Playlist playlist = Audio68478_PlaylistManager.getCurrentPlaylist();

            // A null playlist ignores the broadcast, skipping the save, the handover and the seek
            // bar update.
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                Audio68478.updateServicePlaylist(activity, activity.playlist);

                // Update list view to reflect changes to its source playlist (e.g., if new expanded).
                Audio68478.refreshListFor(activity, activity.getListView());
                Audio68478.updateModeIndicators(activity);

                // Saved on load only; the expanded branch below does not save.
                activity.savePlaylist();

                // A service holding some other playlist keeps it; the activity shows the new one
                // without handing it over.
                if (serviceUsesPlaylist)
                {
                    // Hand the current playlist to the audio service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }

                activity.updateSeekBar();

                // The blink is restored only when the service is paused on this activity's
                // playlist.
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                {
                    Audio68478.startBlinking(activity);
                }
            }
        }
        else if ("com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction))
        {
            activity.expandPlaylist();
        }
        else if ("com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction))
        {
            // True when the audio service exists and has either no playlist or this activity's playlist,
            // in which case it gets the new playlist below.
            boolean serviceUsesPlaylist = (activity.audioService != null) && (activity.audioService.getPlaylist() == null ||
                                      activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();

            Playlist playlist = Audio68478_PlaylistManager.getCurrentPlaylist();

            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // Unlike a load, an expand neither saves nor updates the seek bar.
                Audio68478.updateServicePlaylist(activity, activity.playlist);

                Audio68478.refreshListFor(activity, activity.getListView());
                Audio68478.updateModeIndicators(activity);

                if (serviceUsesPlaylist)
                {
                    // Hand the current playlist to the audio service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
            }

            // Hidden even when no playlist is returned, so the wait always ends.
            activity.hideProgressIndicator();
        }
        else if ("com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction))
        {
            // Nothing to do once a playlist is saved.
        }
        else if ("com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.ERROR".equals(intentAction))
        {
            String statusString = intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS");

            if (statusString != null)
            {
                // valueOf throws IllegalArgumentException for an unknown status name; a missing
                // extra is skipped by the null check.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                switch (status)
                {
                    // Only ERROR_EXPANDING hides the progress indicator; other statuses are
                    // ignored.
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;
                }
            }
        }
    }
}
