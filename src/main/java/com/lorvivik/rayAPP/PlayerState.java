package com.lorvivik.rayAPP;

// name() is stored in preferences and broadcasts, so the constants keep their mixed case
public enum PlayerState {
    /**
     * Stopped is a new playlist's state; Preparing shows the playing icon in rows.
     */
    Preparing, Stopped, Playing, Paused
}
