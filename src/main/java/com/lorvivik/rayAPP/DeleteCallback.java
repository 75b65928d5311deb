package com.lorvivik.rayAPP;

final class DeleteCallback {

    final AudioCacheService service;
    final String uri;
    final String path;

    DeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    final void onDeleted(boolean deleted) {
        // On success the track goes back to not cached and READY and the deletion is broadcast. On
        // failure only an error naming the path is sent.
        if (deleted) {
            service.setCached(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        }
        else {
            service.broadcastErrorWithMessage(uri, "Unable to delete file " + path);
        }
    }
}
