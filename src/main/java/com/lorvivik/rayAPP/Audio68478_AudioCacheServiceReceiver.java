/*
 * Receives broadcasts for an activity but ignores each one, since onReceive has an empty body.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68478_AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio68478 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
