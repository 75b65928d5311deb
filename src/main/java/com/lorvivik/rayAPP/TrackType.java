package com.lorvivik.rayAPP;

// Kind of a playlist row, named in the R.array.*_track_types arrays
public enum TrackType {
    /**
     * Names must match the strings in the track type arrays, or valueOf fails.
     */
    ASSET(false, false), URL(false, false), URL_PLAYLIST(false, true),
    STREAM(true, false), STREAM_PLAYLIST(true, true);

    private final boolean liveStream;
    /**
     * Only the playlist kinds are expandable; the two stream kinds are live.
     */
    private final boolean expandable;

    TrackType(boolean liveStream, boolean expandable) {
        this.liveStream = liveStream;
        this.expandable = expandable;
    }

    public boolean isLiveStream() { return liveStream; }

    public boolean isExpandable() { return expandable; }
}
