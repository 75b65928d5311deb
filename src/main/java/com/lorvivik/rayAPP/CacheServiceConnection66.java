package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Callback for when the audio cache service connects. */
final class CacheServiceConnection66 implements ServiceConnection {
    final Audio68466 activity;

    CacheServiceConnection66(Audio68466 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.audioCacheService = (AudioCacheService) binder.getService();
        activity.serviceRunning = true;
        activity.audioCacheService.requestCache("Audio68466_cache.dat");
        Audio68466.neverAllowed();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceRunning = false;
        Audio68466.clearPendingTask(activity);
        Audio68466.neverAllowed();
    }
}
