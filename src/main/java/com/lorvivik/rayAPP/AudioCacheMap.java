package com.lorvivik.rayAPP;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: map of track URI to CacheItem, kept in the private file of a screen (Audio684xx_cache.dat).
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {

    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * This is only the starting value; load replaces it with the stored folder.
     */
    private String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.lorvivik.rayAPP/cache/";
    /**
     * Key of the track that last became PLAYING or STREAMING; empty until then.
     */
    private String current = "";
    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() { }

    /**
     * Only one trailing slash is dropped: "a/b/" and "a/b" share an entry, while "a/b//" becomes
     * "a/b/".
     */
    private static String key(String uri) {
        return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
    }

    @Override
    public final synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final synchronized boolean hasItem(String fromUri) {
        return items.containsKey(key(fromUri));
    }

    @Override
    public final synchronized CacheItem getItem(String fromUri) {
        // An unknown URI gives CacheItem.empty() instead of null and is not added to the map.
        CacheItem item = items.get(key(fromUri));
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final synchronized void setCached(String fromUri, boolean cached) {
        CacheItem item = getItem(fromUri);
        // Items are replaced rather than changed; the other three fields are copied over.
        items.put(key(fromUri), new CacheItem(item.progress, item.state, cached, item.fileName));
    }

    @Override
    public final synchronized boolean isCached(String fromUri) {
        return getItem(fromUri).cached;
    }

    @Override
    public final synchronized CacheState getStatus(String fromUri) {
        return getItem(fromUri).state;
    }

    @Override
    public final synchronized void setStatus(String fromUri, CacheState status) {
        setProgressAndStatus(fromUri, getItem(fromUri).progress, status);
    }

    @Override
    public final synchronized void setProgressAndStatus(String fromUri, int progress, CacheState status) {
        String key = key(fromUri);
        // Only one track plays at a time. A previous current track that was playing, streaming or
        // paused is set to STOPPED. That nested call passes STOPPED, so it does not enter this
        // branch again.
        if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && !key.equals(current)) {
            // only one track plays at a time
            CacheState old = getStatus(current);
            if (hasItem(current) && (old == CacheState.PLAYING || old == CacheState.STREAMING || old == CacheState.PAUSED)) {
                setStatus(current, CacheState.STOPPED);
            }
            // current moves even when the previous track had no entry.
            current = key;
        }
        CacheItem item = getItem(key);
        items.put(key, new CacheItem(progress, status, item.cached, item.fileName));
        // The listener fires only when the state changes, not on progress-only updates, and it
        // receives the normalized key.
        if (item.state != status && listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    @Override
    public final synchronized void setProgress(String fromUri, int progress) {
        setProgressAndStatus(fromUri, progress, getItem(fromUri).state);
    }

    /** Stores the file name (in the cache folder) of the track. */
    @Override
    public final synchronized void setFilePath(String fromUri, String filePath) {
        CacheItem item = getItem(fromUri);
        items.put(key(fromUri), new CacheItem(item.progress, item.state, item.cached, filePath));
    }

    @Override
    public final synchronized String getFilePath(String fromUri) {
        String fileName = getItem(fromUri).fileName;
        // With no file name, this returns "" rather than the bare folder.
        return fileName.length() > 0 ? folder + fileName : "";
    }

    @Override
    public final synchronized String getCacheDirectory() {
        return folder;
    }

    @Override
    public final synchronized String getFileName(String uri) {
        return "file://" + getFilePath(uri);
    }

    /** A new file name in the cache folder for the track: its URL's name, made unique. */
    @Override
    public final synchronized String generateFilePath(String fromUri) {
        // Example: if "song.mp3" exists, the result is "song_0001.mp3", then "song_0002.mp3". The
        // counter is hex, so i = 10 gives "_000a". A name with no dot gets the suffix at the end.
        // Only the disk is checked, so the name is not reserved.
        String name = URLUtil.guessFileName(fromUri, null, null);
        int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        String fileName = name;
        for (int i = 1; new File(folder + fileName).exists(); i++) {
            fileName = name.substring(0, dot) + String.format("_%04x", i) + name.substring(dot);
        }
        return fileName;
    }

    /**
     * openFileInput throws FileNotFoundException when the file is missing. Entries read here are
     * added to those already in the map.
     */
    final synchronized AudioCacheMap load(Context context, String fileName) throws IOException {
        DataInputStream in = new DataInputStream(context.openFileInput(fileName));
        try {
            read(in);
        } finally {
            in.close();
        }
        return this;
    }

    final synchronized void save(Context context, String fileName) throws IOException {
        DataOutputStream out = new DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
        try {
            write(out);
        } finally {
            out.close();
        }
    }

    /**
     * The layout is: version int, folder, current key, entry count, then key/item pairs. It must
     * match write exactly.
     */
    private void read(DataInputStream in) throws IOException {
        // The version is read but not compared.
        in.readInt();
        folder = in.readUTF();
        current = in.readUTF();
        for (int i = in.readInt(); i > 0; i--) {
            items.put(in.readUTF(), CacheItem.read(in));
        }
    }

    private void write(DataOutputStream out) throws IOException {
        // Format version 1.
        out.writeInt(1);
        out.writeUTF(folder);
        out.writeUTF(current);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            // writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes, which
            // fails save and parceling alike.
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // the parcel carries the file form
    @Override
    public final synchronized void writeToParcel(Parcel dest, int flags) {
        // The same byte layout as the private file is used, so the parcel and the file share one
        // reader.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            // Writing to memory does not do I/O, so an IOException here is turned into an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
        dest.writeByteArray(bytes.toByteArray());
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            try {
                // A truncated or malformed byte array fails here as an IllegalStateException.
                map.read(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
