package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

	final Audio68455 player;

	PlaybackServiceConnection(Audio68455 player) {
		this.player = player;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onServiceConnected(ComponentName svcName, IBinder binder) {
		player.audioService = ((ServiceBinder<AudioService>)binder).getService();
		player.serviceBinding = true;
		player.refreshSeekBar();
		player.refreshProgress();
		if (player.audioService.getPlayerState() == PlayerState.Paused)
			player.restorePausedState();
		if (player.playlist != null && player.audioService != null) {
			Playlist svcPlaylist = player.audioService.getPlaylist();
			if (svcPlaylist == null || svcPlaylist.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.applyPlaylist();
				player.audioService.setState(player.refreshState());
			} else if (player.playlist.differsFrom(svcPlaylist)) {
				player.playlist = svcPlaylist;
				player.audioService.applyPlaylist();
				player.audioService.setState(player.refreshState());
				player.refreshState();
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)
												player.getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(svcPlaylist);
			}
			player.refreshState();
			if (player.needsInitialLoad) {
				player.applyInitialLoad();
				player.applyInitialPosition();
			}
		}
		player.finishServiceSetup();
	}

	@Override
	public final void onServiceDisconnected(ComponentName svcName) {
		player.serviceBinding = false;
	}
}
