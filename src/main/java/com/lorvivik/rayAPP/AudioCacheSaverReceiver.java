/*
 * Handles the outcome of an AudioCacheSaver run for AudioCacheService. A broadcast counts only
 * when its file name equals savingFileName. It is then re-announced under the AudioCache action
 * names, the saving state is cleared, and any cache name that requestCache left in pendingFileName
 * is loaded next. Saved, cancelled and failed saves all lead on to that load.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for AudioCache Saver (Cache serialization task)
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.lorvivik.rayAPP.AudioCacheSaver.broadcast.SAVED".equals(action)) {

            final String fileName = intent.getStringExtra("com.lorvivik.rayAPP.extra.FILENAME");
            // A name that doesn't match savingFileName belongs to a save this service no longer
            // tracks, and it is ignored.
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastSaved(fileName);
                // Saving is cleared before the pending load starts, so a later saveCache for this
                // name is not refused as a duplicate.
                service.saving = false;
                service.savingFileName = "";

                // This is the second half of requestCache's save-then-load. With "a.dat" loaded
                // and "b.dat" requested, pendingFileName is "b.dat" while a.dat is saved, and this
                // call starts loading b.dat.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
        else if ("com.lorvivik.rayAPP.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.lorvivik.rayAPP.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";

                // The hand-off is the same as after a successful save, so a cancelled save does
                // not leave the requested cache unloaded.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
        else if ("com.lorvivik.rayAPP.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.lorvivik.rayAPP.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";

                // A failed save still moves on to the requested cache. The old cache's data stays
                // as it was on disk.
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
}
