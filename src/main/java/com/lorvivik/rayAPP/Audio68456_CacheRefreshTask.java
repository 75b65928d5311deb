/*
 * Background task that brings every playlist item's cache record into line with storage and with
 * the audio service's playback state. doInBackground scans the list off the UI thread and returns
 * whether anything changed. onPostExecute then calls notifyDataSetChanged on the list adapter
 * unless the task was cancelled. The player field has no constructor assignment and must be set
 * before the task runs.
 */
package com.lorvivik.rayAPP;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio68456_CacheRefreshTask extends AsyncTask {
    Audio68456 player;

    protected final Object doInBackground(Object[] params) {
        boolean updateUI;
        // Without a playlist or a cache service the scan is skipped and no refresh is requested.
        if (player.playlist != null && player.audioCacheService != null) {
            boolean storageReadable = ExternalStorage.isReadable();
            boolean storageWritable = ExternalStorage.isWritable();
            if (player.audioService != null) {
                // The service's current item is compared only when it plays this same playlist.
                // Otherwise the empty item stands in, and every playing or streaming record here
                // is treated as stale.
                boolean currentInPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem audioItem = currentInPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = player.playlist.size();
                int i = 0;
                updateUI = false;
                // The cancel check sits in the loop condition, so cancelling stops the scan before
                // the next item.
                while (i < playlistSize && !isCancelled()) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.sameUri(audioItem);
                        if (player.audioCacheService.hasItem(url)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                // A cached record is cleared when storage is unreadable or
                                // Audio68456.isCached no longer confirms the url, so the list no
                                // longer shows the item as available offline.
                                if (!storageReadable || !Audio68456.isCached(player, url)) {
                                    player.audioCacheService.setCached(url, false);
                                    updateUI = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued items are downloaded only when storage is writable, the item
                            // is cacheable and it is not a live stream. A queued item on read-only
                            // storage keeps its queued state.
                            if (storageWritable && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    player.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentInPlaylist || !isCurrent)) {
                                player.audioCacheService.setStatus(url, CacheState.STOPPED);
                                updateUI = true;
                            }
                        }
                        // Because this follows the reset above, the current item always ends in
                        // its live state. updateUI is set each pass while the service is playing
                        // or paused, whether or not the stored state differed.
                        if (currentInPlaylist && isCurrent) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    updateUI = true;
                                } else {
                                    player.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    updateUI = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(url, CacheState.PAUSED);
                                updateUI = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no bound audio service, only stale cached flags are cleared and playback
                // states are not touched.
                int playlistSize = player.playlist.size();
                int i = 0;
                updateUI = false;
                while (i < playlistSize && !isCancelled()) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (player.audioCacheService.hasItem(url) && player.audioCacheService.getItem(url).isCached()) {
                            if (!storageReadable || !Audio68456.isCached(player, url)) {
                                player.audioCacheService.setCached(url, false);
                                updateUI = true;
                            }
                        }
                    }
                    i++;
                }
            }
        } else {
            updateUI = false;
        }
        return new Boolean(updateUI);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        // The adapter is left alone after cancellation, regardless of the computed result.
        if (!isCancelled()) {
            Boolean refreshUI = (Boolean)result;
            if (refreshUI.booleanValue()) {
                BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
