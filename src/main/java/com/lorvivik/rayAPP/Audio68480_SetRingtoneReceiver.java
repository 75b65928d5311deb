/*
 * Broadcast receiver bound to an Audio68480 activity at construction; onReceive reads the incoming
 * action and compares it with the ringtone-set and ringtone-error action strings.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68480_SetRingtoneReceiver extends BroadcastReceiver {
    final Audio68480 activity;

    public Audio68480_SetRingtoneReceiver(Audio68480 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET".equals(action));
        if ("com.lorvivik.rayAPP.SetRingtoneService.ERROR".equals(action));
    }
}
