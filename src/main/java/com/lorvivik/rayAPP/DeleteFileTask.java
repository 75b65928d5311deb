package com.lorvivik.rayAPP;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread.
 */
final class DeleteFileTask extends AsyncTask {

    private final DeleteCallback callback;

    DeleteFileTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        // params[0] is the file's path, and the result is the outcome of File.delete.
        return Boolean.valueOf(new File((String) params[0]).delete());
    }

    @Override
    protected final void onPostExecute(Object result) {
        callback.onDeleted(((Boolean) result).booleanValue());
    }
}
