package com.lorvivik.rayAPP;

/** Receives the tags of an asset or remote file. */
interface MetadataListener {
    void onMetadataLoaded(MetadataResult result);
}
