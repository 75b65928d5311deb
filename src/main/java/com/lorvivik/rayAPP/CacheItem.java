package com.lorvivik.rayAPP;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Cache state of one track: saved playback position, state, whether its file is downloaded, the file's name.
 */
public final class CacheItem {

    private static final CacheItem EMPTY = new CacheItem(0, CacheState.NONE, false, "");

    final int progress;
    final CacheState state;
    final boolean cached;
    final String fileName;

    CacheItem(int progress, CacheState state, boolean cached, String fileName) {
        this.progress = progress;
        this.state = state;
        this.cached = cached;
        this.fileName = fileName;
    }

    static CacheItem empty() {
        return EMPTY;
    }

    public final CacheState getState() {
        return state;
    }

    public final boolean isCached() {
        return cached;
    }

    final void write(DataOutputStream out) throws IOException {
        // The leading int 1 is written first, and read reads it and ignores it. The fields after
        // it must keep this order.
        out.writeInt(1);
        out.writeInt(progress);
        out.writeUTF(state.name());
        out.writeBoolean(cached);
        out.writeUTF(fileName);
    }

    static CacheItem read(DataInputStream in) throws IOException {
        in.readInt();
        // Reads run left to right in the write order; valueOf throws if a stored state name is
        // missing from CacheState.
        return new CacheItem(in.readInt(), CacheState.valueOf(in.readUTF()), in.readBoolean(), in.readUTF());
    }
}
