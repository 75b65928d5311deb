package com.lorvivik.rayAPP;

/** The tags read from an audio file; a missing tag is "". */
final class MetadataResult {
    private static final MetadataResult EMPTY = new MetadataResult(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    MetadataResult(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title != null ? title : "";
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.duration = duration != null ? duration : "";
        this.genre = genre != null ? genre : "";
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
