package com.lorvivik.rayAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The service runs synchronously through handleIntent. Only the first broadcast is returned,
     * so each test sends exactly one request.
     */
    private Intent setAsRingtone(AudioItem item) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_FOLDER", "Audio68447/playlist_488391_503402_68447")
                .putExtra("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        return shadowOf(app).getBroadcastIntents().get(0);
    }

    @Test
    public void setsAnAssetTrackAsTheRingtone() {
        Intent done = setAsRingtone(new AudioItem("tone_a.wav", "Tone A", "", TrackType.ASSET, "", "", ""));
        assertEquals("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET", done.getAction());
        // The default ringtone must point at a MediaStore row whose DATA is the file named in
        // RINGTONE_FILE. That file must be larger than 1000 bytes and the row must have
        // IS_RINGTONE set to 1.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Cursor row = app.getContentResolver().query(ringtone, new String[] {MediaStore.MediaColumns.DATA,
                MediaStore.Audio.Media.IS_RINGTONE}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(done.getStringExtra("RINGTONE_FILE"), row.getString(0));
        assertTrue(new File(row.getString(0)).length() > 1000);
        assertEquals(1, row.getInt(1));
        row.close();
    }

    @Test
    public void refusesALiveStream() {
        // A STREAM item must give ERROR and leave no default ringtone set.
        Intent error = setAsRingtone(new AudioItem("http://127.0.0.1:8765/live", "Live", "", TrackType.STREAM, "", "", ""));
        assertEquals("com.lorvivik.rayAPP.SetRingtoneService.ERROR", error.getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aTrackThatCannotBeReadLeavesNoSoundBehind() {
        Intent error = setAsRingtone(new AudioItem("missing.wav", "Missing", "", TrackType.ASSET, "", "", ""));
        assertEquals("com.lorvivik.rayAPP.SetRingtoneService.ERROR", error.getAction());
        // After a failed read, no MediaStore audio row may remain.
        Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void aDownloadCutOffPartwayLeavesNoSoundBehind() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cut.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
            // A length of 0 sends the body chunked, so no Content-Length reveals the cut. 20000
            // bytes arrive, then the handler throws and the connection drops partway through.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[20000]);
            exchange.getResponseBody().flush();
            throw new IOException("the connection drops");
        });
        server.start();
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.wav";
        Intent error = setAsRingtone(new AudioItem(uri, "Cut", "", TrackType.URL, "", "", ""));
        // The server stops only after handleIntent has returned, so the download has ended by
        // then.
        server.stop(0);
        assertEquals("com.lorvivik.rayAPP.SetRingtoneService.ERROR", error.getAction());
        Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }
}
