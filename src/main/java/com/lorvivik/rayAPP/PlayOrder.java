package com.lorvivik.rayAPP;

public enum PlayOrder {
    /**
     * Stored by name() in playlist files, so a rename stops saved files loading.
     */
    SEQUENTIAL, SHUFFLE
}
