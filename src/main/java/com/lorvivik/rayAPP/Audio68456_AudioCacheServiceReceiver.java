/*
 * Broadcast receiver holding a package-visible Audio68456 reference, which onReceive copies into a
 * local variable.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68456_AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Starts as null; only code in the same package can assign it.
     */
    Audio68456 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

        Audio68456 activity = this.activity;

    }
}
