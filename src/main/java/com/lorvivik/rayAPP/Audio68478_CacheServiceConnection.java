/*
 * Tracks the cache service binding for an Audio68478 screen. On connect it keeps the service,
 * marks it bound and asks it for the cache stored under Audio68478_cache.dat. On disconnect it
 * clears the bound flag and calls clearAudioCache.
 */
package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Callback for when the audio cache service connects. */
final class Audio68478_CacheServiceConnection implements ServiceConnection {
    final Audio68478 activity;

    Audio68478_CacheServiceConnection(Audio68478 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.cacheServiceBound = true;
        // The bound flag is already true by the time this request is made.
        activity.audioCacheService.requestCache("Audio68478_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio68478.clearAudioCache(activity);
    }
}
