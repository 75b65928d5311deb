package com.lorvivik.rayAPP;

public enum PlayerType {
    /**
     * The only type, and the default when nothing is stored.
     */
    STREAM
}
