/*
 * Binds the player to the audio service and syncs the two on connect. It stores the service,
 * refreshes the seek bar and starts blinking if the service is paused. It then reconciles
 * playlists and updates the mode indicators. Disconnect only clears the bound flag.
 */
package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio68455_AudioServiceConnection implements ServiceConnection {

	final Audio68455 player;

	Audio68455_AudioServiceConnection(Audio68455 player) {
		this.player = player;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onServiceConnected(ComponentName svcName, IBinder binder) {
		player.audioService = ((ServiceBinder<AudioService>)binder).getService();
		player.serviceBound = true;
		player.updateSeekBar();
		if (player.audioService.getState() == PlayerState.Paused)
			player.startBlinking();
		if (player.playlist != null && player.audioService != null) {
			Playlist svcPlaylist = player.audioService.getPlaylist();
			// An empty or missing service playlist is replaced by the player's own; a different
			// non-empty one is left untouched.
			if (svcPlaylist == null || svcPlaylist.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.applyPlaylist();
				player.audioService.setUseCache(false);
			} else if (player.playlist.isSamePlaylist(svcPlaylist)) {
				player.playlist = svcPlaylist;
				player.audioService.applyPlaylist();
				player.audioService.setUseCache(false);
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)
												player.getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(svcPlaylist);
			}
			// On the first connect, playback starts at track 0, and clearing the flag keeps later
			// reconnects from restarting it.
			if (player.initialLoad) {
				player.playTrack(0);
				player.initialLoad = false;
			}
		}
		player.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName svcName) {
		player.serviceBound = false;
	}
}
