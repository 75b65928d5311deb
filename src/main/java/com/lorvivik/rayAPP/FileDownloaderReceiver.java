/*
 * Turns FileDownloader progress broadcasts into cache state for the AudioCacheService it was built
 * with. A URI that is empty or has no entry in the service's cache is ignored. For a known URI the
 * status is updated, and downloading, downloaded and error events are re-broadcast under the
 * AudioCache action names. A cancellation only changes the status.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for FileDownloader
 */
public class FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service){
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.lorvivik.rayAPP.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String uri = intent.getStringExtra("com.lorvivik.rayAPP.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // Only a URI that already has an entry in the cache is updated; any other URI is
                // dropped without a broadcast.
                if (service.cache.hasItem(uri)) {
                    final String filePath = intent.getStringExtra("com.lorvivik.rayAPP.extra.TO_PATH");
                    service.cache.setStatus(uri, CacheState.DOWNLOADING);

                    service.broadcastDownloading(uri, filePath);
                }
            }
        }

        if ("com.lorvivik.rayAPP.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String uri = intent.getStringExtra("com.lorvivik.rayAPP.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (service.cache.hasItem(uri)) {
                    final String filePath = intent.getStringExtra("com.lorvivik.rayAPP.extra.TO_PATH");
                    // A finished download is marked cached before its status changes. download's
                    // ALREADY_IN_CACHE shortcut depends on this flag together with the file still
                    // existing.
                    service.cache.setCached(uri, true);
                    service.cache.setStatus(uri, CacheState.DOWNLOADED);

                    // The AUTOPLAY extra is read back from the downloader's broadcast, defaulting
                    // to false, and passed on unchanged.
                    boolean autoplay = intent.getBooleanExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", false);

                    service.broadcastDownloaded(uri, filePath, autoplay);
                }
            }
        }
        else if ("com.lorvivik.rayAPP.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String uri = intent.getStringExtra("com.lorvivik.rayAPP.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (service.cache.hasItem(uri)) {
                    // A cancellation is recorded only as CANCELLED status; no AudioCache broadcast
                    // is sent.
                    service.cache.setStatus(uri, CacheState.CANCELLED);
                }
            }
        }
        else if ("com.lorvivik.rayAPP.FileDownloader.broadcast.ERROR".equals(action)) {
            final String uri = intent.getStringExtra("com.lorvivik.rayAPP.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (service.cache.hasItem(uri)) {
                    service.cache.setStatus(uri, CacheState.ERROR);
                    final String message = intent.getStringExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE");

                    // A non-empty ERROR_MESSAGE goes out through broadcastErrorForFile. Without
                    // one, the generic error with an empty FILE extra is sent.
                    if (message != null && message.length() > 0) {
                        service.broadcastErrorForFile(message);
                    }
                    else {
                        service.broadcastError();
                    }
                }
            }
        }
    }
}
