package com.lorvivik.rayAPP;

/** Receives the status of a live stream. */
interface MetadataListener2 {
    void onMetadataReceived(StreamMetadata metadata);
}
