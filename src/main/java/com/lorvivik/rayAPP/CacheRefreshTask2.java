package com.lorvivik.rayAPP;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {
    Audio68455 player;

    protected final Object doInBackground(Object[] params) {
        boolean updateUI;
        if (player.playlist != null && player.audioCacheService != null) {
            boolean hasMobile = NetworkState.hasMobile();
            boolean hasWiFi = NetworkState.hasWiFi();
            if (player.audioService != null) {
                boolean currentInPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem currentItem = currentInPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = player.playlist.size();
                updateUI = false;
                for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getId();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (player.audioCacheService.contains(url)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(url);
                            if (cacheItem.isDownloading()) {
                                int mobileWhileMobileOnly = -1;
                                if (hasMobile && Audio68455.access$3300(player, url)) {
                                    mobileWhileMobileOnly = 1;
                                }
                                if (mobileWhileMobileOnly == -1) {
                                    player.audioCacheService.setDownloading(url, false);
                                    updateUI = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            if (hasWiFi && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getDownload().isComplete()) {
                                    player.audioCacheService.startDownload(item.getId(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentInPlaylist || !isCurrent)) {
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
                }
            } else {
                int playlistSize2 = player.playlist.size();
                updateUI = false;
                for (int i2 = 0; i2 < playlistSize2 && !isCancelled(); i2++) {
                    AudioItem item2 = player.playlist.getItem(i2);
                    if (item2 != null) {
                        String url2 = item2.getId();
                        if (player.audioCacheService.contains(url2) && player.audioCacheService.getItem(url2).isDownloading()) {
                            int mobileWhileMobileOnly2 = -1;
                            if (hasMobile && Audio68455.access$3300(player, url2)) {
                                mobileWhileMobileOnly2 = 1;
                            }
                            if (mobileWhileMobileOnly2 == -1) {
                                player.audioCacheService.setDownloading(url2, false);
                                updateUI = true;
                            }
                        }
                    }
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

    protected final void onPostExecute(Object obj) {
        Boolean refreshUI = (Boolean) obj;
        if (!isCancelled() && refreshUI.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected final void onCancelled() {
    }

    CacheRefreshTask2() {
    }
}
