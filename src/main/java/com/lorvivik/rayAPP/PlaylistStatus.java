package com.lorvivik.rayAPP;

// Status of a playlist manager; its name() is stored in the manager's preferences
public enum PlaylistStatus {
    /**
     * A stored name must match a constant, so renaming one leaves earlier saved statuses
     * unreadable.
     */
    UNKNOWN, NOT_FOUND, STALE, FRESH, EXPANDING, EXPANDED, SAVING, SAVED, LOADING,
    ERROR_LOADING, ERROR_EXPANDING, ERROR_SAVING, CANCELLED_LOADING, CANCELLED_EXPANDING
}
