package com.lorvivik.rayAPP;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask {
    Audio68456 player;

    protected final Object doInBackground(Object[] params) {
        boolean updateUI;
        if (player.playlist != null && player.audioCacheService != null) {
            boolean hasMobile = NetworkState.hasMobile();
            boolean hasWiFi = NetworkState.hasWiFi();
            if (player.audioService != null) {
                boolean currentInPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem audioItem = currentInPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = player.playlist.size();
                int i = 0;
                updateUI = false;
                while (i < playlistSize && !isCancelled()) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getId();
                        boolean isCurrent = item.isSameItem(audioItem);
                        if (player.audioCacheService.contains(url)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(url);
                            if (cacheItem.isDownloading()) {
                                boolean allowed;
                                if (hasMobile) {
                                    allowed = Audio68456.access$3300(this.player, url);
                                } else {
                                    allowed = false;
                                }
                                if (!allowed) {
                                    player.audioCacheService.setDownloading(url, false);
                                    updateUI = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            if (hasWiFi && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getDownload().isComplete()) {
                                    player.audioCacheService.startDownload(item.getId(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!currentInPlaylist || !isCurrent)) {
                                player.audioCacheService.setState(url, CacheState.STOPPED);
                                updateUI = true;
                            }
                        }
                        if (currentInPlaylist && isCurrent) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setState(url, CacheState.STREAMING);
                                    updateUI = true;
                                } else {
                                    player.audioCacheService.setState(url, CacheState.PLAYING);
                                    updateUI = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setState(url, CacheState.PAUSED);
                                updateUI = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                int playlistSize = player.playlist.size();
                int i = 0;
                updateUI = false;
                while (i < playlistSize && !isCancelled()) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getId();
                        if (player.audioCacheService.contains(url) && player.audioCacheService.getItem(url).isDownloading()) {
                            boolean allowed;
                            if (hasMobile) {
                                allowed = Audio68456.access$3300(this.player, url);
                            } else {
                                allowed = false;
                            }
                            if (!allowed) {
                                player.audioCacheService.setDownloading(url, false);
                                updateUI = true;
                            }
                        }
                    }
                    i++;
                }
            }
        } else {
            updateUI = false;
            if (player.playlist != null) {
                AudioCacheService service = player.audioCacheService;
            }
        }
        return new Boolean(updateUI);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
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
