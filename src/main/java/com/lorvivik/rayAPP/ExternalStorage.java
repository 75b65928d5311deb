package com.lorvivik.rayAPP;

import android.os.Environment;

/**
 * State of the external storage that holds the cache folder.
 */
final class ExternalStorage {

    /** Writable. */
    static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Readable also accepts a read-only mount; isWritable accepts only a read-write mount.
     */
    static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
