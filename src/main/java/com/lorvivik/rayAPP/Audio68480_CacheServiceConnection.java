package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Callback for when the audio cache service connects. */
final class Audio68480_CacheServiceConnection implements ServiceConnection {
    final Audio68480 activity;

    Audio68480_CacheServiceConnection(Audio68480 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.cacheServiceBound = true;
        // The cache is requested from this screen's private file as soon as the service connects.
        activity.audioCacheService.requestCache("Audio68480_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        // The loaded cache is dropped together with the connection.
        activity.audioCache = null;
    }
}
