package com.lorvivik.rayAPP;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

/**
 * Writes the audio cache map to a private file.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.lorvivik.rayAPP.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.lorvivik.rayAPP.extra.AUDIO_CACHE");
        // The action starts as SAVED and becomes ERROR only when save throws IOException; either
        // way the file name goes back so listeners can tell which save finished.
        Intent result = new Intent("com.lorvivik.rayAPP.AudioCacheSaver.broadcast.SAVED");
        try {
            map.save(this, fileName);
        } catch (IOException e) {
            result.setAction("com.lorvivik.rayAPP.AudioCacheSaver.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.lorvivik.rayAPP.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
