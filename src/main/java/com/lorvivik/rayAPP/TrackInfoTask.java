package com.lorvivik.rayAPP;

/** A running track-info task; the screens hold it to cancel it (any AsyncTask has this method). */
interface TrackInfoTask {
    /**
     * Passing true lets a running task's thread be interrupted.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
