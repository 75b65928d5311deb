package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio68456 activity;

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.audioCacheService.load("Audio68456_cache.dat");
        Audio68456.access$4600();
    }

    public final void onServiceDisconnected(ComponentName className) {
        activity.serviceBound = false;
        Audio68456.access$7400(activity);
        Audio68456.access$4600();
    }

    CacheServiceConnection2(Audio68456 activity) {
        this.activity = activity;
    }
}
