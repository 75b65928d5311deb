/*
 * Binds the activity to the cache service, records it, and asks it to load the cache file named
 * for this activity.
 */
package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio68456_CacheServiceConnection implements ServiceConnection {
    final Audio68456 activity;

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestCache("Audio68456_cache.dat");
    }

    /**
     * Only the bound flag and audioCache are reset; audioCacheService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName className) {
        activity.cacheServiceBound = false;
        activity.audioCache = null;
    }

    Audio68456_CacheServiceConnection(Audio68456 activity) {
        this.activity = activity;
    }
}
