/*
 * Background task that reconciles each playlist item's cache record with external storage and with
 * what the audio service is doing. doInBackground walks the playlist off the UI thread and returns
 * a Boolean saying whether any record changed. onPostExecute runs on the UI thread and redraws the
 * list adapter only when that flag is true and the task was not cancelled. The constructor does
 * not set player, so it must be assigned before execute.
 */
package com.lorvivik.rayAPP;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio68455_CacheRefreshTask extends AsyncTask {
    Audio68455 player;

    protected final Object doInBackground(Object[] params) {
        boolean updateUI;
        // With no playlist or no cache service there is nothing to reconcile, and the task reports
        // no change.
        if (player.playlist != null && player.cacheService != null) {
            boolean storageReadable = ExternalStorage.isReadable();
            boolean storageWritable = ExternalStorage.isWritable();
            if (player.audioService != null) {
                // When the service is playing a different playlist, the empty item is used
                // instead. In that case every PLAYING or STREAMING record in this list is treated
                // as stale below.
                boolean currentInPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem currentItem = currentInPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = player.playlist.size();
                updateUI = false;
                // isCancelled is checked before each item, so a cancelled task stops partway
                // through the list.
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.sameUri(currentItem);
                        if (player.cacheService.hasItem(url)) {
                            CacheItem cacheItem = player.cacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                // A record flagged as cached is cleared when storage cannot be
                                // read or the player no longer reports the url as cached, so the
                                // list stops offering that copy.
                                if (!storageReadable || !player.isCached(url)) {
                                    player.cacheService.setCached(url, false);
                                    updateUI = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item starts downloading only when storage is writable, the
                            // item is cacheable and it is not a live stream. Otherwise it stays
                            // queued.
                            if (storageWritable && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    player.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentInPlaylist || !isCurrent)) {
                                player.cacheService.setStatus(url, CacheState.STOPPED);
                                updateUI = true;
                            }
                        }
                        // This runs after the reset above, so the current item ends as STREAMING,
                        // PLAYING or PAUSED. updateUI is set on every pass while the service plays
                        // or is paused, even if the state did not change.
                        if (currentInPlaylist && isCurrent) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(url, CacheState.STREAMING);
                                    updateUI = true;
                                } else {
                                    player.cacheService.setStatus(url, CacheState.PLAYING);
                                    updateUI = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.cacheService.setStatus(url, CacheState.PAUSED);
                                updateUI = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the stored-copy check runs, and playback markers
                // are left as they are.
                int playlistSize = player.playlist.size();
                updateUI = false;
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (player.cacheService.hasItem(url) && player.cacheService.getItem(url).isCached()) {
                            if (!storageReadable || !player.isCached(url)) {
                                player.cacheService.setCached(url, false);
                                updateUI = true;
                            }
                        }
                    }
                }
            }
        } else {
            updateUI = false;
        }
        return new Boolean(updateUI);
    }

    protected final void onPostExecute(Object obj) {
        Boolean refreshUI = (Boolean) obj;
        // A cancelled task never touches the adapter, even if its result says something changed.
        if (!isCancelled() && refreshUI.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected final void onCancelled() {
    }

    Audio68455_CacheRefreshTask() {
    }
}
