/*
 * Applies the playlist manager's results to the Audio68455 screen. After a load or expand
 * broadcast, it takes the playlist published through Audio68455_PlaylistManager.getCurrentPlaylist
 * and keeps the screen's repeat mode and play order. It then refreshes the list and indicators,
 * and hands the playlist to the audio service if the service had none or the same one. A
 * not-loaded broadcast starts expansion, and an expand error hides the progress indicator.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68455_PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio68455 activity;

	public Audio68455_PlaylistManagerReceiver(Audio68455 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because isSamePlaylist must compare
			// against the old playlist.
			boolean serviceUsesPlaylist = activity.audioService != null &&
					((activity.audioService.getPlaylist() == null) ||
					(activity.audioService.getPlaylist().isSamePlaylist(
							activity.playlist)));
			// The modes come from the activity, not the loaded file, so the screen's current
			// choices override the stored ones.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist playlist = Audio68455_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// Only the load path calls the activity's savePlaylist; the expand path below does
				// not.
				activity.savePlaylist();
				if (serviceUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				activity.updateSeekBar();
				// Blinking is restarted when the refreshed playlist is the one playing and the
				// player is paused.
				if ((activity.audioService != null) &&
					(activity.isPlayingCurrentPlaylist()) &&
					(activity.audioService.getState() == PlayerState.Paused)) {
					activity.startBlinking();
				}
			}
		}

		else if ("com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The playlist has not been saved, so create it now
			activity.expandPlaylist();
		}

		else if ("com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceUsesPlaylist = activity.audioService != null &&
					((activity.audioService.getPlaylist() == null) ||
					(activity.audioService.getPlaylist().isSamePlaylist(
							activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist playlist = Audio68455_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (serviceUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			// The progress indicator is hidden even when no playlist was published.
			activity.hideProgressIndicator();
		}

		else if ("com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		}

		else if ("com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status =
				intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf needs the STATUS extra to be an exact PlaylistStatus name, as the
				// manager's error broadcast sends it.
				PlaylistStatus playlistStatus =
					PlaylistStatus.valueOf(status);
				switch(playlistStatus) {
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
