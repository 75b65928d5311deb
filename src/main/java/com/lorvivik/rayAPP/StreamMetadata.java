package com.lorvivik.rayAPP;

/** One reading of a SHOUTcast server's status page (7.html). */
final class StreamMetadata {
    /**
     * All zeros and an empty title; a real reading with the same values is a different object, so
     * identity still tells them apart.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;   // 1 = a source is connected
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;  // kbps
    private final String songTitle;

    /**
     * Six int arguments in field order; swapping two still compiles.
     */
    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The one instance meaning "no status"; callers compare by identity. */
    static StreamMetadata empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
