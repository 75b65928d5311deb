package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio68456 activity;

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBoundFlag = true;
        activity.audioCacheService.requestCache("Audio68456_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        activity.cacheServiceBoundFlag = false;
        activity.pendingTaskRef = null;
    }

    CacheServiceConnection2(Audio68456 activity) {
        this.activity = activity;
    }
}
