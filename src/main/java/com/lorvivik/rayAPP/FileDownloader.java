package com.lorvivik.rayAPP;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a URL into a file (the cache folder), one at a time; action CANCEL stops the running one.
 */
public class FileDownloader extends IntentService {

    /**
     * volatile because onStartCommand runs on the main thread while onHandleIntent runs on the
     * worker thread.
     */
    private volatile String currentUri;
    private volatile boolean cancelled;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // the cancel can't wait in the queue behind the download it stops
        if ("com.lorvivik.rayAPP.FileDownloader.action.CANCEL".equals(intent.getAction())
                && intent.getStringExtra("com.lorvivik.rayAPP.extra.FROM_URI").equals(currentUri)) {
            // Only the download now running is stopped. A cancel for a URI still waiting in the
            // queue has no effect.
            cancelled = true;
        }
        // Every intent still goes through super, which queues it for onHandleIntent; this includes
        // cancels.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A queued cancel has already done its work in onStartCommand.
        if ("com.lorvivik.rayAPP.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra("com.lorvivik.rayAPP.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.lorvivik.rayAPP.extra.TO_PATH");
        File file = new File(toPath);
        Intent result = new Intent("com.lorvivik.rayAPP.FileDownloader.broadcast.DOWNLOADED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", fromUri);

        // OVERWRITE defaults to true. With it false, an existing file is kept and DOWNLOADED is
        // sent without fetching.
        if (intent.getBooleanExtra("com.lorvivik.rayAPP.extra.OVERWRITE", true) || !file.exists()) {
            // cancelled is cleared before currentUri is set, so a cancel left over from an earlier
            // download cannot stop this one.
            cancelled = false;
            currentUri = fromUri;
            Intent downloading = new Intent("com.lorvivik.rayAPP.FileDownloader.broadcast.DOWNLOADING");
            downloading.addCategory(Intent.CATEGORY_DEFAULT);
            downloading.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", fromUri);
            downloading.putExtra("com.lorvivik.rayAPP.extra.TO_PATH", toPath);
            sendBroadcast(downloading);
            try {
                // A cancelled or failed download deletes the partial file and changes the action
                // to CANCELLED or ERROR.
                if (!copy(intent, fromUri, file)) {
                    file.delete();
                    result.setAction("com.lorvivik.rayAPP.FileDownloader.broadcast.CANCELLED");
                }
            } catch (IOException e) {
                file.delete();
                result.setAction("com.lorvivik.rayAPP.FileDownloader.broadcast.ERROR");
                result.putExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE", e.getMessage());
            }
            // Cleared so that a later cancel for this URI matches nothing.
            currentUri = null;
        }
        // TO_PATH and AUTOPLAY go with every outcome, including a skipped download.
        result.putExtra("com.lorvivik.rayAPP.extra.TO_PATH", toPath);
        result.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", intent.getBooleanExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", false));
        sendBroadcast(result);
    }

    /** Copies the URL's content into the file; false when cancelled. */
    private boolean copy(Intent intent, String fromUri, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            connection.setRequestProperty("Accept", intent.getStringExtra("com.lorvivik.rayAPP.extra.ACCEPT_HEADER"));
            // 30 s to connect, then up to 60 s for each read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            // Any status of 400 or above fails the download, and its code goes into the error
            // message.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + fromUri);
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.lorvivik.rayAPP.extra.UNACCEPTABLE_MIME_TYPES");
            // Only the media type before any ";" is compared, exactly and case-sensitively:
            // "text/html; charset=utf-8" is checked as "text/html".
            if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim())) {
                throw new IOException("Unacceptable content type " + type + " " + fromUri);
            }
            // getContentLength is -1 when the length is unknown, so a response without a length is
            // refused as well.
            if (connection.getContentLength() <= 0) { // a live stream has no end
                throw new IOException("No content length " + fromUri);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Cancel is checked once per chunk of up to 8192 bytes, so it takes effect only
                // after the current read returns.
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    if (cancelled) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                // Both streams close on every exit, including a cancel, and the outer finally
                // disconnects the connection.
                out.close();
                in.close();
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
