/*
 * Applies playlist-manager broadcasts to an Audio68462 activity. A loaded or expanded playlist is
 * read from the static field of Audio68462_PlaylistManager and given the activity's existing
 * repeat mode and play order. It is then pushed to the list and, when the audio service was using
 * the same playlist, to the service. A failed load triggers an expansion, and an expansion error
 * hides the progress indicator.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68462_PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio68462 activity;

	public Audio68462_PlaylistManagerReceiver(Audio68462 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one; a service with no playlist counts as using it.
			boolean serviceUsesPlaylist = null != activity.audioService && (null == activity.audioService.getPlaylist()
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The activity's current modes are read first and written onto the new playlist, so a
			// reload does not change them.
			RepeatMode oldRepeatMode = activity.getRepeatMode();
			PlayOrder oldPlayOrder = activity.getPlaylistMode();
			Playlist playlist = Audio68462_PlaylistManager.getCurrentPlaylist();
			if (null != playlist) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlayOrder(oldPlayOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded branch calls activity.savePlaylist.
				activity.savePlaylist();
				if (serviceUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				activity.updateSeekBar();
				if (null != activity.audioService && activity.isPlayingCurrentPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startBlinking();
				}
			}
		} else if ("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Any failed load, whatever its status, falls back to expanding the playlist.
			activity.expandPlaylist();
		} else if ("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceUsesPlaylist = null != activity.audioService && (null == activity.audioService.getPlaylist()
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode oldRepeatMode = activity.getRepeatMode();
			PlayOrder oldPlayOrder = activity.getPlaylistMode();
			Playlist playlist = Audio68462_PlaylistManager.getCurrentPlaylist();
			if (null != playlist) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlayOrder(oldPlayOrder);
				activity.updateServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (serviceUsesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			// The progress indicator is hidden even when no playlist is available.
			activity.hideProgressIndicator();
		} else if ("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS");
			if (null != status) {
				// An unknown status name makes valueOf throw, and of all statuses only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case UNKNOWN:
					break;
				case NOT_FOUND:
					break;
				case STALE:
					break;
				case FRESH:
					break;
				case EXPANDING:
					break;
				case EXPANDED:
					break;
				case SAVING:
					break;
				case SAVED:
					break;
				case LOADING:
					break;
				case ERROR_LOADING:
					break;
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				case ERROR_SAVING:
					break;
				case CANCELLED_LOADING:
					break;
				case CANCELLED_EXPANDING:
					break;
				}
			}
		}
	}
}
