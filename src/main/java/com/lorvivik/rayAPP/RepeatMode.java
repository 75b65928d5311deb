package com.lorvivik.rayAPP;

/**
 * Repeat setting: none, the current track, or the whole list.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
