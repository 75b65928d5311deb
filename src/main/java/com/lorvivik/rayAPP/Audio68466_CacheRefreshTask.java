/*
 * Runs in the background to bring the cache service's per-URL records in line with the files on
 * storage and with what the audio service is playing, then refreshes the list if anything changed.
 * For each playlist item it clears the cached flag when the file cannot be confirmed and starts
 * downloads for queued, cacheable, non-live items. It also marks entries STOPPED when they show as
 * playing or streaming but are not the current track, and sets the current track's state from the
 * player. Without a bound audio service, only the stale-file cleanup runs.
 */
package com.lorvivik.rayAPP;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Async task that synchronizes cache state with playback state. */
final class Audio68466_CacheRefreshTask extends AsyncTask<Object, Object, Object> {
    /**
     * This must be assigned before execute(), because no constructor sets it and doInBackground
     * dereferences it at once.
     */
    Audio68466 activity;

    @Override
    protected final Object doInBackground(Object[] params) { // params unused but required by AsyncTask
        // Set to true on any change to a cache entry; onPostExecute uses it to decide whether the
        // adapter is told to redraw.
        boolean updated = false;

        if (activity.playlist != null && activity.audioCacheService != null) {
            // Storage state is read once per run, so a mount change during the loop is seen only
            // on the next run.
            boolean storageReadable = ExternalStorage.isReadable();
            boolean storageWritable = ExternalStorage.isWritable();
            boolean samePlaylist;

            if (activity.audioService != null) {
                AudioItem currentPlayingItem;

                samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

                if (samePlaylist) {
                    currentPlayingItem = activity.audioService.getCurrentItem();
                } else {
                    // With a different playlist the current item does not matter, because every
                    // later use of isCurrentItem is paired with samePlaylist.
                    currentPlayingItem = AudioItem.empty();
                }

                int itemCount = activity.playlist.size();

                for (int i = 0; i < itemCount; i++) {
                    // Cancellation is checked once per item; entries already changed stay changed.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrentItem = item.sameUri(currentPlayingItem);

                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cache = activity.audioCacheService.getItem(url);

                            // Clear the cached flag of entries whose file is gone.
                            if (cache.isCached()) {
                                // Unreadable storage counts as a missing file, so the flag is
                                // cleared even if the file is still present.
                                boolean fileExists = storageReadable && Audio68466.isCached(activity, url);
                                if (!fileExists) {
                                    activity.audioCacheService.setCached(url, false);
                                    updated = true;
                                }
                            }

                            CacheState currentState = cache.getState();

                            // Example: a QUEUED, cacheable, non-live item on writable storage is
                            // sent to download. When storage is not writable, a QUEUED entry falls
                            // to the else branch, which ignores it because QUEUED is neither
                            // PLAYING nor STREAMING.
                            if (storageWritable && currentState == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.getType().isLiveStream()) {
                                        activity.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else {
                                boolean isActive = currentState == CacheState.PLAYING
                                        || currentState == CacheState.STREAMING;

                                if (isActive) {
                                    if (!samePlaylist || !isCurrentItem) {
                                        activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                        }

                        // This runs whether or not the cache has an entry for this URL. It sets
                        // updated on every pass where the player is playing or paused, so any run
                        // during playback redraws the list. A player that is neither playing nor
                        // paused leaves the status untouched.
                        if (samePlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                // No audio service bound yet — just clean up stale cache entries.
                int itemCount = activity.playlist.size();

                for (int i = 0; i < itemCount; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {
                        String url = item.getUri();

                        if (activity.audioCacheService.hasItem(url)) {
                            CacheItem cache = activity.audioCacheService.getItem(url);

                            if (cache.isCached()) {
                                boolean fileExists = storageReadable && Audio68466.isCached(activity, url);
                                if (!fileExists) {
                                    activity.audioCacheService.setCached(url, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Boxed so it can pass through AsyncTask's Object result type to onPostExecute.
        return new Boolean(updated);
    }

    /** Required by interface; no cleanup needed. */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;

        if (!isCancelled() && updated.booleanValue()) {
            // The list is redrawn only when a change was made, and a null adapter is skipped.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
