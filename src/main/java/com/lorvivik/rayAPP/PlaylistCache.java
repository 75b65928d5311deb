package com.lorvivik.rayAPP;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

// Saves a playlist to, and loads it from, a screen's app-private playlist file (JSON).
// timestamp is the playlist's build or expansion time, read by the managers to judge its age.
final class PlaylistCache {

    /**
     * A file with any other version is refused on load, not migrated.
     */
    private static final int VERSION = 2;

    /**
     * volatile so a CANCELLED set on another thread is seen by load and save.
     */
    volatile TaskState state = TaskState.PENDING;
    long timestamp;
    private Playlist playlist;

    PlaylistCache() {
    }

    // A snapshot of the playlist as it is now
    PlaylistCache(Playlist source) {
        // Items and sequence are copied so later changes to the source miss the snapshot; the
        // AudioItem objects are shared.
        playlist = new Playlist(source.id, source.name, source.folder, new ArrayList<AudioItem>(source.items),
                source.timestamp, source.loadMode, source.playOrder, source.repeatMode);
        playlist.sequence = source.sequence == null ? null : new ArrayList<Integer>(source.sequence);
        playlist.position = source.position;
        timestamp = source.timestamp;
    }

    // A missing file throws FileNotFoundException; a bad or old one an IOException
    void load(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            StringBuilder text = new StringBuilder();
            // A missing file throws FileNotFoundException, an IOException, which sets ERROR below.
            Reader reader = new InputStreamReader(context.openFileInput(filename), "UTF-8");
            try {
                char[] buffer = new char[4096];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    text.append(buffer, 0, count);
                }
            } finally {
                reader.close();
            }
            JSONObject json = new JSONObject(text.toString());
            // The version is checked before anything else is read.
            if (json.getInt("version") != VERSION) {
                throw new IOException("Playlist file " + filename + " has version " + json.getInt("version"));
            }
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new AudioItem(item.getString("file"), item.getString("title"),
                        item.getString("description"), TrackType.valueOf(item.getString("type")),
                        item.getString("artist"), item.getString("album"), item.getString("date")));
            }
            // Checked once, after the items are parsed; a cancelled load keeps no playlist, throws
            // nothing and stays CANCELLED.
            if (state == TaskState.CANCELLED) {
                return;
            }
            timestamp = json.getLong("timestamp");
            playlist = new Playlist(json.getString("id"), json.getString("name"), json.getString("folder"), items,
                    timestamp, PlaylistLoadMode.valueOf(json.getString("loadMode")),
                    PlayOrder.valueOf(json.getString("playOrder")), RepeatMode.valueOf(json.getString("repeatMode")));
            JSONArray sequence = json.optJSONArray("sequence");
            // A sequence of the wrong length is dropped, and a fresh shuffle is made on first use.
            if (sequence != null && sequence.length() == items.size()) {
                playlist.sequence = new ArrayList<Integer>();
                for (int i = 0; i < sequence.length(); i++) {
                    playlist.sequence.add(sequence.getInt(i));
                }
            }
            // Done after the sequence is restored, or SHUFFLE would build a new order; -1 or
            // out-of-range leaves no current track.
            playlist.setCurrentIndex(json.getInt("currentIndex"));
            state = TaskState.DONE;
        } catch (JSONException e) {
            state = TaskState.ERROR;
            // Bad JSON and missing keys both reach the caller as IOException.
            throw new IOException("Playlist file " + filename + " is not readable", e);
        } catch (IOException e) {
            state = TaskState.ERROR;
            throw e;
        }
    }

    void save(Context context, String filename) throws IOException {
        // A cancelled or failed cache writes nothing and returns quietly.
        if (state == TaskState.CANCELLED || state == TaskState.ERROR) {
            return;
        }
        state = TaskState.RUNNING;
        try {
            JSONObject json = new JSONObject();
            json.put("version", VERSION);
            json.put("timestamp", playlist.timestamp);
            json.put("id", playlist.id);
            json.put("name", playlist.name);
            json.put("folder", playlist.folder);
            json.put("playOrder", playlist.playOrder.name());
            json.put("loadMode", playlist.loadMode.name());
            json.put("repeatMode", playlist.repeatMode.name());
            // The item index is stored, not the shuffle position; load maps it back.
            json.put("currentIndex", playlist.getCurrentIndex());
            // NULL is written here, and on load optJSONArray turns it into no sequence.
            json.put("sequence", playlist.sequence == null ? JSONObject.NULL : new JSONArray(playlist.sequence));
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                items.put(new JSONObject().put("file", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().name())
                        .put("artist", item.getArtist()).put("album", item.getAlbum()).put("date", item.getYear()));
            }
            json.put("items", items);
            // MODE_PRIVATE replaces any earlier file of that name.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            state = TaskState.DONE;
        } catch (JSONException e) {
            state = TaskState.ERROR;
            throw new IOException("Playlist file " + filename + " not written", e);
        } catch (IOException e) {
            state = TaskState.ERROR;
            throw e;
        }
    }

    Playlist getPlaylist(Context context) { return playlist; }

    boolean isCancelled() { return state == TaskState.CANCELLED; }

    boolean hasError() { return state == TaskState.ERROR; }

    boolean isPending() { return state == TaskState.PENDING; }

    boolean isRunning() { return state == TaskState.RUNNING; }
}
