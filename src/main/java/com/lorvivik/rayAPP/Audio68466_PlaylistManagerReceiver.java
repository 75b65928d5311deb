/*
 * Reacts to playlist manager broadcasts on behalf of an Audio68466 activity. A loaded or expanded
 * playlist is read from Audio68466_PlaylistManager's static current playlist, not from the intent.
 * It is given the activity's repeat mode and play order, then pushed to the service helper, list
 * view and mode indicators. It is handed to the audio service only when that service had no
 * playlist or the same one. A not-loaded result starts expansion, and an expanded broadcast or an
 * expansion error hides the progress indicator.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68466_PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Audio68466 activity;

		public Audio68466_PlaylistManagerReceiver(Audio68466 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if ("com.lorvivik.rayAPP.Audio68466.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// reset the player with the loaded playlist
				final boolean serviceUsesPlaylist = (activity.audioService != null && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				// serviceUsesPlaylist, computed just above, is checked against activity.playlist
				// before it is replaced below, so it reflects the playlist the service held before
				// this broadcast.
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlayOrder playOrder = activity.getPlaylistMode();
				final Playlist playlist = Audio68466_PlaylistManager.getCurrentPlaylist();

				if (playlist != null)
				{
					activity.playlist = playlist;

					// apply the activity's repeat mode and play order to the new playlist

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);

					Audio68466.updateServicePlaylist(activity, activity.playlist);
					Audio68466.refreshListFor(activity, activity.getListView());
					Audio68466.updateModeIndicators(activity);
					// Only the loaded branch saves the playlist; the expanded branch does not.
					activity.savePlaylist();

					// A service playing some other playlist keeps it untouched.
					if (serviceUsesPlaylist)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}

					activity.updateSeekBar();

					// Restarts the pause blinking when the reloaded playlist is the one playing
					// and the service is paused.
					if (activity.audioService != null && activity.isPlayingCurrentPlaylist())
					{
						if (activity.audioService.getState() == PlayerState.Paused)
						{
							Audio68466.startBlinking(activity);
						}
					}
				}
			}
			else if ("com.lorvivik.rayAPP.Audio68466.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// The activity builds the playlist by expansion instead.
				activity.expandPlaylist();
			}
			else if ("com.lorvivik.rayAPP.Audio68466.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// reset the player with the expanded playlist
				final boolean serviceUsesPlaylist = (activity.audioService != null && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlayOrder playOrder = activity.getPlaylistMode();
				final Playlist playlist = Audio68466_PlaylistManager.getCurrentPlaylist();

				if (playlist != null)
				{
					activity.playlist = playlist;

					// apply the activity's repeat mode and play order to the new playlist

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);

					Audio68466.updateServicePlaylist(activity, activity.playlist);
					Audio68466.refreshListFor(activity, activity.getListView());
					Audio68466.updateModeIndicators(activity);

					if (serviceUsesPlaylist)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}
				}

				// Runs even when no current playlist is set, so any expanded broadcast hides the
				// indicator.
				activity.hideProgressIndicator();
			}
			else if ("com.lorvivik.rayAPP.Audio68466.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// NO-OP
			}
			else if ("com.lorvivik.rayAPP.Audio68466.PlaylistManager.broadcast.ERROR".equals(action))
			{
				final String statusString = intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS");

				if (statusString != null)
				{
					// valueOf throws on an unknown status name. Only ERROR_EXPANDING has an
					// effect; other error statuses are ignored.
					switch (PlaylistStatus.valueOf(statusString))
					{
						case ERROR_EXPANDING:
						{
							activity.hideProgressIndicator();
							break;
						}
						default:
						{
							break;
						}
					}
				}
			}
		}
	}
