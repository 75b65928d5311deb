package com.lorvivik.rayAPP;

/** Receives the tags of an asset or remote file. */
interface MetadataResultListener {
    /**
     * A missing tag reads as "" from the result, not null.
     */
    void onMetadataLoaded(MetadataResult result);
}
