package com.lorvivik.rayAPP;

/**
 * Broadcasts each cache state change of the service's map, then hands it to the service's listener.
 */
final class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState status) {
        // Broadcast first, so receivers hear every change even when no listener is set.
        service.broadcastStatusChange(uri, status);
        if (service.listener != null) {
            service.listener.onStatusChanged(uri, status);
        }
    }
}
