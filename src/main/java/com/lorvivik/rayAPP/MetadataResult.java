package com.lorvivik.rayAPP;

/** The tags of an audio file that the track info shows; a missing tag is "". */
final class MetadataResult {
    /**
     * The fields are final, so this shared instance cannot change.
     */
    private static final MetadataResult EMPTY = new MetadataResult(null, null, null);

    private final String artist;
    private final String album;
    private final String year;

    MetadataResult(String artist, String album, String year) {
        // A null tag becomes "", so the getters never return null.
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
    }

    static MetadataResult empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
