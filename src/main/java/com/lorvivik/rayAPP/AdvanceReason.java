package com.lorvivik.rayAPP;

// Why the playlist moves on: the user asked (MANUAL) or the track ended (AUTOMATIC)
public enum AdvanceReason {
    /**
     * Declaration order fixes ordinal(): MANUAL is 0 and AUTOMATIC is 1.
     */
    MANUAL, AUTOMATIC
}
