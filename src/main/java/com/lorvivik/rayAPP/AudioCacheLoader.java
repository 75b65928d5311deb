package com.lorvivik.rayAPP;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache map from a private file and broadcasts it.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.lorvivik.rayAPP.extra.FILENAME");
        Intent result = new Intent("com.lorvivik.rayAPP.AudioCacheLoader.broadcast.LOADED");
        AudioCacheMap map = new AudioCacheMap();
        try {
            // A missing file is not an error: the empty map is broadcast as LOADED.
            map.load(this, fileName);
        } catch (FileNotFoundException e) {
            // first run: the cache is empty
        } catch (IOException e) {
            // Other read failures change the action to ERROR, but the map is still attached and
            // may be partly filled.
            result.setAction("com.lorvivik.rayAPP.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.lorvivik.rayAPP.extra.FILENAME", fileName);
        result.putExtra("com.lorvivik.rayAPP.extra.AUDIO_CACHE", map);
        sendBroadcast(result);
    }
}
