package com.lorvivik.rayAPP;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache state of each playlist entry in line with the playback state.
final class CacheRefreshTask extends AsyncTask {

	Audio68447 player;

	CacheRefreshTask() {
	}

	@Override
	protected final Object doInBackground(Object args[]) {
		boolean refresh = false;

		if (player.playlist == null || player.cacheService == null)
			return new Boolean(refresh);

		boolean isWifi = NetworkState.isWifi();
		boolean isConnected = NetworkState.isConnected();

		if (player.audioService == null) {
			for (int i = 0, n = player.playlist.size(); i < n && !isCancelled(); i++) {
				AudioItem audioItem = player.playlist.getItem(i);
				if (audioItem == null)
					continue;
				String key = audioItem.getKey();
				if (player.cacheService.hasEntry(key)) {
					CacheItem cacheItem = player.cacheService.getEntry(key);
					if (cacheItem.isRemovable()) {
						if (!isWifi || !player.isKeyInUse(key)) {
							player.cacheService.release(key, false);
							refresh = true;
						}
					}
				}
			}
			return new Boolean(refresh);
		}

		boolean sameAsCurrent = player.playlist.isCurrent(player.audioService.getPlaylist());
		AudioItem currentItem = sameAsCurrent ? player.audioService.getCurrentItem()
				: AudioItem.empty();

		for (int i = 0, n = player.playlist.size(); i < n && !isCancelled(); i++) {
			AudioItem audioItem = player.playlist.getItem(i);
			if (audioItem == null)
				continue;
			String key = audioItem.getKey();
			boolean sameTrack = audioItem.isSameTrack(currentItem);
			if (player.cacheService.hasEntry(key)) {
				CacheItem cacheItem = player.cacheService.getEntry(key);
				if (cacheItem.isRemovable()) {
					if (!isWifi || !player.isKeyInUse(key)) {
						player.cacheService.release(key, false);
						refresh = true;
					}
				}
				CacheState state = cacheItem.getState();
				if (isConnected && state == CacheState.QUEUED) {
					if (audioItem.isCacheable()
							&& !audioItem.getCachePolicy().isAllowed())
						player.cacheService.queue(audioItem.getKey(), false, false);
				} else if (state == CacheState.PLAYING
						|| state == CacheState.STREAMING) {
					if (!sameAsCurrent || !sameTrack) {
						player.cacheService.setState(key, CacheState.STOPPED);
						refresh = true;
					}
				}
			}
			if (sameAsCurrent && sameTrack) {
				if (player.audioService.isPlaying()) {
					if (player.audioService.isStreaming()) {
						player.cacheService.setState(key, CacheState.STREAMING);
						refresh = true;
					} else {
						player.cacheService.setState(key, CacheState.PLAYING);
						refresh = true;
					}
				} else if (player.audioService.isPaused()) {
					player.cacheService.setState(key, CacheState.PAUSED);
					refresh = true;
				}
			}
		}

		return new Boolean(refresh);
	}

	@Override
	protected final void onCancelled() { }

	@Override
	protected final void onPostExecute(Object result) {
		Boolean bres = (Boolean) result;
		if (!isCancelled() && bres.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
