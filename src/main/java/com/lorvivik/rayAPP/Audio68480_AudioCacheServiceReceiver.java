/*
 * Broadcast receiver holding an Audio68480 activity; its onReceive takes no action on any
 * broadcast.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68480_AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio68480 activity;

    public void onReceive(Context context, Intent intent) {
    }
}
