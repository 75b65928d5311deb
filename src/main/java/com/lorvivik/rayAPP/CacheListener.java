package com.lorvivik.rayAPP;

public interface CacheListener {

    /**
     * Receives a track's URI together with its new cache state.
     */
    void onStatusChanged(String uri, CacheState status);
}
