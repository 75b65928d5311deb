/*
 * Applies the outcome of an AudioCacheLoader run to the AudioCacheService it was built with. Each
 * of the three broadcasts is acted on only when its file name equals the service's
 * loadingFileName, so a result for any other name is dropped. A matching result is re-announced
 * under the AudioCache action names, and the loading state is cleared.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for AudioCache Loader
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.lorvivik.rayAPP.AudioCacheLoader.broadcast.LOADED".equals(action)) {

            final String fileName = intent.getStringExtra("com.lorvivik.rayAPP.extra.FILENAME");
            // Only a LOADED result installs data: the parcelled map replaces the service's cache,
            // and its name becomes loadedFileName, which requestCache later compares against.
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.loadedFileName = fileName;
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.lorvivik.rayAPP.extra.AUDIO_CACHE");

                if (fileName.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }

                // The parcelled map is a new object, so it is given a listener here, as onCreate
                // does for the first map.
                service.cache.setListener(new ServiceCacheListener(service));

                service.broadcastLoaded(fileName);

                // Clearing loadingFileName lets loadCache start a later load of this same name;
                // while the name is set, loadCache refuses it.
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.lorvivik.rayAPP.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.lorvivik.rayAPP.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastCancelled(fileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.lorvivik.rayAPP.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.lorvivik.rayAPP.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
