package com.lorvivik.rayAPP;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Copies a track (asset, file or URL) to the shared Ringtones, Notifications or Alarms folder, adds it
// to the media store and makes it the default sound of the chosen type.
public class SetRingtoneService extends IntentService {

    /**
     * EXTRA_AUDIO_ITEM and EXTRA_RINGTONE_TYPE are also the keys of the RINGTONE_SET broadcast.
     */
    static final String EXTRA_AUDIO_ITEM = "com.lorvivik.rayAPP.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_RINGTONE_TYPE = "com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_TYPE";

    /**
     * onHandleIntent runs on a worker thread, so toasts are posted to the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent must carry the item; every later step reads it.
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        // The ringtone is the default; any type other than notification or alarm gets the ringtone
        // name and folder.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String typeName = getString(type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound
                : type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound : R.string.ringtone);
        // A live stream has no end, so it cannot be copied to a file.
        if (item.isLiveStream()) {
            fail(getString(R.string.unable_to_set_live_stream, typeName));
            return;
        }
        String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        // Tracks whose URIs end in the same segment share one target name, and the later copy
        // replaces the earlier row.
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        String path = new File(Environment.getExternalStoragePublicDirectory(dirName), name).getAbsolutePath();
        ContentResolver resolver = getContentResolver();
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Not reference counted, so the single release() in finally is right whether or not open()
        // acquired the lock.
        WifiManager.WifiLock lock = ((WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "rayAPP-SetRingtoneService");
        lock.setReferenceCounted(false);
        // Closes the input on every path; the folder extra is used only for assets.
        try (InputStream in = open(item, intent.getStringExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_FOLDER"), lock)) {
            // the row of an earlier copy goes, so the new one keeps the file's name
            Cursor old = resolver.query(table, new String[] {MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null);
            // Only the first matching row is removed.
            if (old.moveToFirst()) {
                resolver.delete(ContentUris.withAppendedId(table, old.getLong(0)), null, null);
            }
            old.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            // Puts the new file in the chosen shared folder.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
            // Exactly one of these three flags is true for a ringtone, notification or alarm type;
            // any other type sets none.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            Uri uri = resolver.insert(table, values);
            // A null insert becomes an IOException, so the catch below reports it like any other
            // failure.
            if (uri == null) {
                throw new IOException("Not added to the media store: " + name);
            }
            OutputStream out = resolver.openOutputStream(uri);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read() returns -1 at the end of the stream, which ends the loop.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                resolver.delete(uri, null, null); // a part copy is no sound
                throw e;
            } finally {
                out.close();
            }
            // Made the default only once the whole file is written, so a failed copy never becomes
            // the sound.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            // The path built from the folder and name is only where the file was asked for.
            Cursor row = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
            if (row.moveToFirst()) {
                path = row.getString(0); // where the media store put it
            }
            row.close();

            // RINGTONE_FILE carries the path the store reports, or the requested one if the row
            // gives none.
            Intent done = new Intent("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET");
            done.putExtra(EXTRA_AUDIO_ITEM, item).putExtra(EXTRA_RINGTONE_TYPE, type).putExtra("RINGTONE_FILE", path);
            sendBroadcast(done.addCategory(Intent.CATEGORY_DEFAULT));
            toast(getString(R.string.sound_set, item.getTitle(), typeName));
        } catch (IOException e) {
            fail(getString(R.string.unable_to_set_sound, item.getTitle(), typeName));
        } finally {
            // Runs even when open() threw, so a lock taken for a download is never left held.
            lock.release();
        }
    }

    // The track's bytes: from the assets, a file, or downloaded (holding the wifi lock)
    private InputStream open(AudioItem item, String folder, WifiManager.WifiLock lock) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            // Asset paths are the folder, a slash and the item's URI.
            return getAssets().open(folder + "/" + uri);
        } else if (uri.startsWith("file:")) {
            return new FileInputStream(Uri.parse(uri).getPath());
        }
        // Anything that is neither an asset nor a file: URI is downloaded, and only then is the
        // lock held.
        lock.acquire();
        HttpURLConnection connection = (HttpURLConnection)new URL(uri).openConnection();
        connection.setRequestProperty("Accept", "audio/*");
        // getContentType() makes the request; an HTML reply means a page came back instead of
        // audio.
        String contentType = connection.getContentType();
        if (contentType != null && contentType.startsWith("text/html")) {
            // Disconnects here because no stream is handed back to be closed.
            connection.disconnect();
            throw new IOException("Not audio: " + contentType);
        }
        return connection.getInputStream();
    }

    private void fail(String message) {
        // Receivers get the ERROR broadcast before the toast appears.
        sendBroadcast(new Intent("com.lorvivik.rayAPP.SetRingtoneService.ERROR").addCategory(Intent.CATEGORY_DEFAULT));
        toast(message);
    }

    private void toast(final String message) {
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(SetRingtoneService.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
