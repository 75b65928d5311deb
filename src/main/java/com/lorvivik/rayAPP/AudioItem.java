package com.lorvivik.rayAPP;

import android.os.Parcel;
import android.os.Parcelable;

// One row of a playlist: an asset file, a remote file or a live stream
public final class AudioItem implements Parcelable {

    /**
     * EMPTY holds empty strings, not nulls, so callers can test length() without a null check; its
     * ASSET type makes isCacheable false.
     */
    static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET, "", "", "");

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    private final String artist;
    private final String album;
    private final String year;

    public AudioItem(String uri, String title, String description, TrackType type,
            String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    static AudioItem empty() { return EMPTY; }

    public String getUri() { return uri; }

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public TrackType getType() { return type; }

    public String getArtist() { return artist; }

    public String getAlbum() { return album; }

    public String getYear() { return year; }

    public boolean isAsset() { return type == TrackType.ASSET; }

    public boolean isLiveStream() { return type.isLiveStream(); }

    public boolean isCacheable() {
        String lower = uri.toLowerCase();
        return type != TrackType.ASSET && (lower.startsWith("http:") ||
                lower.startsWith("https:") || lower.startsWith("rtsp:"));
    }

    public boolean sameUri(AudioItem other) { return sameUri(this, other); }

    // Same track: the URIs match, ignoring case and a trailing "/"
    static boolean sameUri(AudioItem x, AudioItem y) {
        // Null on either side never matches. Only one trailing slash is dropped, so "a//" and "a"
        // differ.
        if (x == null || y == null) {
            return false;
        }
        return trimSlash(x.uri).equalsIgnoreCase(trimSlash(y.uri));
    }

    private static String trimSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Unlike sameUri, equals compares all seven fields exactly; hashCode uses the same seven so
     * the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioItem)) return false;
        AudioItem other = (AudioItem)o;
        return eq(uri, other.uri) && eq(title, other.title) && eq(description, other.description) &&
                type == other.type && eq(artist, other.artist) && eq(album, other.album) &&
                eq(year, other.year);
    }

    private static boolean eq(Object a, Object b) { return a == null ? b == null : a.equals(b); }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {uri, title, description, type, artist, album, year});
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the reads in CREATOR; the type goes as its enum name and is
        // read back with valueOf.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        public AudioItem[] newArray(int size) { return new AudioItem[size]; }
    };
}
