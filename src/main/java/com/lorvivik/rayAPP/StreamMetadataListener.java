package com.lorvivik.rayAPP;

/** Receives the status of a live stream. */
interface StreamMetadataListener {
    /**
     * Compare metadata with StreamMetadata.empty() by identity to detect that no status was read.
     */
    void onMetadataReceived(StreamMetadata metadata);
}
