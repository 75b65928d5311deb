package com.lorvivik.rayAPP;

// Title, duration and genre are read but not shown: the result keeps artist, album and year.
final class MetadataBuilder {
    private String artist;
    private String album;
    private String year;

    /**
     * The title is accepted for chaining and then dropped.
     */
    MetadataBuilder setTitle(String title) {
        return this;
    }

    MetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    MetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    MetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    MetadataBuilder setDuration(String duration) {
        return this;
    }

    MetadataBuilder setGenre(String genre) {
        return this;
    }

    /**
     * Unset tags become "" in the result; each call makes a new result.
     */
    MetadataResult build() {
        return new MetadataResult(artist, album, year);
    }
}
