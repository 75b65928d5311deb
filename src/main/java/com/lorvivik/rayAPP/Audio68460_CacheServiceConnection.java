package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache service and asks it for the cache file named below.
 */
final class Audio68460_CacheServiceConnection implements ServiceConnection {

	final Audio68460 player;

	Audio68460_CacheServiceConnection(Audio68460 player) {
		this.player = player;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onServiceConnected(ComponentName svcName, IBinder binder) {
		player.cacheService = ((ServiceBinder<AudioCacheService>)binder).getService();
		player.cacheServiceBound = true;
		// This is requested on every connection, including reconnects after the service restarts.
		player.cacheService.requestCache("Audio68460_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName svcName) {
		player.cacheServiceBound = false;
		// The cache reference is dropped with the binding, but cacheService itself is not cleared.
		player.audioCache = null;
	}
}
