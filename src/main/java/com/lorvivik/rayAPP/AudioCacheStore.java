package com.lorvivik.rayAPP;

/**
 * The audio cache store: state of each cached playlist track, by its URI.
 */
public interface AudioCacheStore {

    /**
     * Apart from setListener and getCacheDirectory, every method here takes a track's URI string
     * as its key.
     */
    void setListener(CacheListener listener);

    boolean hasItem(String fromUri);

    CacheItem getItem(String fromUri);

    void setCached(String fromUri, boolean cached);

    boolean isCached(String fromUri);

    CacheState getStatus(String fromUri);

    void setStatus(String fromUri, CacheState status);

    void setProgressAndStatus(String fromUri, int progress, CacheState status);

    void setProgress(String fromUri, int progress);

    void setFilePath(String fromUri, String filePath);

    String getFilePath(String fromUri);

    String getCacheDirectory();

    String getFileName(String uri);

    String generateFilePath(String fromUri);
}
