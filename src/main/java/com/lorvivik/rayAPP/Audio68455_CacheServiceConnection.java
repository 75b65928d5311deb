/*
 * Binds the player to the cache service. On connect it stores the service from the binder, marks
 * it bound and requests the cache file Audio68455_cache.dat. On disconnect it clears the bound
 * flag and the player's audioCache.
 */
package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio68455_CacheServiceConnection implements ServiceConnection {

	final Audio68455 player;

	Audio68455_CacheServiceConnection(Audio68455 player) {
		this.player = player;
	}

	@Override
    @SuppressWarnings("unchecked")
    public final void onServiceConnected(ComponentName svcName, IBinder binder) {
		player.cacheService =
				((ServiceBinder<AudioCacheService>)binder).getService();
		player.cacheServiceBound = true;
		player.cacheService.requestCache("Audio68455_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName svcName) {
		player.cacheServiceBound = false;
		player.audioCache = null;
	}
}
