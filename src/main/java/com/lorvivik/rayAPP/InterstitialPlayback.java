package com.lorvivik.rayAPP;

import android.content.Context;
import android.content.Intent;

// Playback held while an interstitial is up; InterstitialAdListener resumes it when the ad closes.
final class InterstitialPlayback {
    static Context appContext;
    static boolean pendingPlay;
    static AudioItem queuedItem;
    static boolean resumeFlag;

    // The service resumes only if it is paused on the queued item.
    static void resumePlayback(Context context) {
        // startService delivers this intent to AudioService and starts the service if it is not
        // running.
        Intent intent = new Intent("com.lorvivik.rayAPP.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
        intent.putExtra("com.lorvivik.rayAPP.extra.AUDIO_ITEM", queuedItem);
        context.startService(intent);
    }
}
