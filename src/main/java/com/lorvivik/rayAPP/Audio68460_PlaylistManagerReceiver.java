/*
 * Applies playlist manager broadcasts to the Audio68460 activity. For a loaded or expanded
 * playlist it takes the static current playlist, keeps the activity's repeat mode and play order,
 * refreshes the list and mode indicators, and hands the playlist to the audio service. A
 * not-loaded broadcast starts expansion. An expanded broadcast, or an error carrying
 * ERROR_EXPANDING, hides the progress indicator.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/** 
	 * Receiver for Audio68460_PlaylistManager broadcast intents
	 */
	public class Audio68460_PlaylistManagerReceiver extends BroadcastReceiver {
	    final Audio68460 activity;
	
	    /**
	     * Must call this with the parent Audio68460 activity as the param
	     * 
	     * @param activity
	     */
	    public Audio68460_PlaylistManagerReceiver(Audio68460 activity) {
	        super();
	        this.activity = activity;
	    }
	    
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Computed before activity.playlist changes. It is true when the service has no
			// playlist or holds the same one as the activity, and only then is the service's
			// playlist replaced and applied.
			boolean serviceUsesPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			if ("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The modes are read before activity.playlist is replaced, so the current settings
				// carry over to the new playlist.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playlistMode = activity.getPlaylistMode();
				Playlist playlist = Audio68460_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {					
					activity.playlist=playlist;									
					activity.playlist.setRepeatMode(repeatMode);					
					activity.playlist.setPlayOrder(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.updateModeIndicators();
					// Only the load path saves here; the expanded path below does not.
					activity.savePlaylist();
					if (serviceUsesPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}
					activity.updateSeekBar();
					
					// A playlist loaded while playback is paused resumes the paused blinking.
					if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
						activity.startBlinking();
					}

				}
			} else if ("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A missing, stale or failed load falls back to building the playlist by
				// expansion.
				activity.expandPlaylist();
			} else if ("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playlistMode = activity.getPlaylistMode();
				Playlist playlist = Audio68460_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist=playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					activity.updateServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.updateModeIndicators();
					if (serviceUsesPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.applyPlaylist();
					}
				}
    			// Hidden even when no current playlist is available, so the indicator can't stay
    			// on.
    			activity.hideProgressIndicator();
			} else if ("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				final String statusString = intent
						.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus
							.valueOf(statusString);
					// Only ERROR_EXPANDING ends the progress display; other error statuses leave
					// it as it is.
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
