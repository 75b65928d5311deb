package com.lorvivik.rayAPP;

/**
 * AUTOMATIC is the only mode, so a switch over this enum has one case.
 */
public enum PlaylistLoadMode {
    AUTOMATIC
}
