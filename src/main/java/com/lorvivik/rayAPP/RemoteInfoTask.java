package com.lorvivik.rayAPP;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;
import java.util.HashMap;

/** Reads the tags of a remote audio file; execute(url). */
final class RemoteInfoTask extends AsyncTask implements TrackInfoTask {
    /**
     * Not final: onCancelled clears it, so no result reaches a listener after cancel.
     */
    private MetadataResultListener listener;

    RemoteInfoTask(MetadataResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // params[0] must be the URL as a String; the map sends no extra request headers.
            retriever.setDataSource((String) params[0], new HashMap<String, String>());
            // fall back to the album artist when no artist is set
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                    ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            return new MetadataBuilder().setArtist(artist).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).build();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return MetadataResult.empty();
        } finally {
            // Runs on every path, so the native retriever is freed even after a failure; release()
            // declares IOException here.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Checks both: a listener cleared by cancellation must not be called.
        if (!isCancelled() && listener != null)
            listener.onMetadataLoaded((MetadataResult) result);
    }
}
