package com.lorvivik.rayAPP;

import android.os.AsyncTask;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads a live stream's SHOUTcast status page, <stream url>/7.html; execute(streamUrl). */
final class LiveTrackInfoTask extends AsyncTask implements TrackInfoTask {
    private StreamMetadataListener listener;

    LiveTrackInfoTask(StreamMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String url = (String) params[0];
        // A trailing slash is dropped so the path becomes /7.html rather than //7.html.
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "/7.html").openConnection();
            // SHOUTcast sends the audio itself unless the client says it is a browser
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Mozilla Compatible)");
            // A timeout throws an IOException, which ends in empty metadata.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            StringBuilder page = new StringBuilder();
            try {
                Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                char[] buffer = new char[4096];
                int count;
                // Reading stops once 16384 chars are held; the last read may add up to 4096 more,
                // so at most 20479.
                while (page.length() < 16384 && (count = reader.read(buffer)) != -1)
                    page.append(buffer, 0, count);
            } finally {
                connection.disconnect();
            }
            return parse(page.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return StreamMetadata.empty();
    }

    // <body>current listeners,status,peak,max,unique listeners,bitrate,song title</body>
    private static StreamMetadata parse(String page) {
        String lower = page.toLowerCase();
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>");
        if (start < 0 || end < start)
            return StreamMetadata.empty();
        // A limit of 7 keeps commas in the title; "3,1,10,100,5,128,Artist, Song" gives the title
        // "Artist, Song".
        String[] fields = page.substring(start + 6, end).split(",", 7);
        int[] values = new int[6];
        // Missing fields stay 0 and the title is ""; an empty or non-numeric field throws
        // NumberFormatException.
        for (int i = 0; i < values.length && i < fields.length; i++)
            values[i] = Integer.parseInt(fields[i].trim());
        return new StreamMetadata(values[0], values[1], values[2], values[3], values[4], values[5],
                fields.length > 6 ? fields[6] : "");
    }

    @Override
    protected final void onCancelled() {
        // The listener is dropped so a cancelled task never reports.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && listener != null)
            listener.onMetadataReceived((StreamMetadata) result);
    }
}
