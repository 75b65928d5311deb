/*
 * Runs a background pass over the player's playlist that reconciles each entry's cache record with
 * storage and with the audio service, then asks the list adapter to redraw if anything changed.
 * doInBackground walks the entries on a worker thread and returns whether any record changed. In
 * that pass it clears cached flags whose files are unreadable or gone, starts queued downloads,
 * and sets playing, streaming, paused or stopped states. onPostExecute runs on the UI thread and
 * uses that flag to decide on notifyDataSetChanged. The constructor leaves player null, so it must
 * be assigned before execute.
 */
package com.lorvivik.rayAPP;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache state of each playlist entry in line with the playback state.
final class Audio68447_CacheRefreshTask extends AsyncTask {

	/**
	 * Owning player whose playlist, services and adapter are read and written from the worker
	 * thread.
	 */
	Audio68447 player;

	Audio68447_CacheRefreshTask() {
	}

	@Override
	protected final Object doInBackground(Object args[]) {
		// Set whenever a cache record changes; it becomes the task result that decides whether the
		// list redraws.
		boolean refresh = false;

		// Without a playlist or a cache service there is nothing to reconcile, so the result is
		// false.
		if (player.playlist == null || player.cacheService == null)
			return new Boolean(refresh);

		boolean storageReadable = ExternalStorage.isReadable();
		boolean storageWritable = ExternalStorage.isWritable();

		// With no audio service bound, only stale cached flags are cleared; states and downloads
		// are left alone.
		if (player.audioService == null) {
			for (int i = 0, n = player.playlist.size(); i < n && !isCancelled(); i++) {
				AudioItem audioItem = player.playlist.getItem(i);
				if (audioItem == null)
					continue;
				String key = audioItem.getUri();
				if (player.cacheService.hasItem(key)) {
					CacheItem cacheItem = player.cacheService.getItem(key);
					if (cacheItem.isCached()) {
						if (!storageReadable || !player.isCached(key)) {
							player.cacheService.setCached(key, false);
							refresh = true;
						}
					}
				}
			}
			return new Boolean(refresh);
		}

		// When the service holds a different playlist, the empty item is used, so no entry matches
		// as the current track.
		boolean sameAsCurrent = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
		AudioItem currentItem = sameAsCurrent ? player.audioService.getCurrentItem()
				: AudioItem.empty();

		for (int i = 0, n = player.playlist.size(); i < n && !isCancelled(); i++) {
			AudioItem audioItem = player.playlist.getItem(i);
			if (audioItem == null)
				continue;
			String key = audioItem.getUri();
			boolean sameTrack = audioItem.sameUri(currentItem);
			if (player.cacheService.hasItem(key)) {
				CacheItem cacheItem = player.cacheService.getItem(key);
				if (cacheItem.isCached()) {
					if (!storageReadable || !player.isCached(key)) {
						player.cacheService.setCached(key, false);
						refresh = true;
					}
				}
				CacheState state = cacheItem.getState();
				// A queued entry starts downloading only when storage is writable and the item is
				// cacheable and not a live stream.
				if (storageWritable && state == CacheState.QUEUED) {
					if (audioItem.isCacheable()
							&& !audioItem.getType().isLiveStream())
						player.cacheService.download(audioItem.getUri(), false, false);
				} else if (state == CacheState.PLAYING
						|| state == CacheState.STREAMING) {
					// A playing or streaming mark on any entry other than the service's current
					// track is reset to stopped.
					if (!sameAsCurrent || !sameTrack) {
						player.cacheService.setStatus(key, CacheState.STOPPED);
						refresh = true;
					}
				}
			}
			// This runs after the checks above, so the current track ends as streaming, playing or
			// paused. While the service plays, every run reports a change and the list redraws.
			if (sameAsCurrent && sameTrack) {
				if (player.audioService.isPlaying()) {
					if (player.audioService.isStreaming()) {
						player.cacheService.setStatus(key, CacheState.STREAMING);
						refresh = true;
					} else {
						player.cacheService.setStatus(key, CacheState.PLAYING);
						refresh = true;
					}
				} else if (player.audioService.isPaused()) {
					player.cacheService.setStatus(key, CacheState.PAUSED);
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
		Boolean refreshed = (Boolean) result;
		// A cancelled task skips the redraw even if records changed.
		if (!isCancelled() && refreshed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
