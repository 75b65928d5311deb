package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the broadcasts of SetRingtoneService.
public class Audio68478_SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio68478 activity;

    public Audio68478_SetRingtoneReceiver(Audio68478 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Both ringtone results are accepted and ignored, and any other action also does nothing.
        // The literal is compared first, so a null action cannot throw.
        String intentAction = intent.getAction();

        if ("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET".equals(intentAction))
        {
            // Nothing to update once the ringtone is set.
        }
        else if ("com.lorvivik.rayAPP.SetRingtoneService.ERROR".equals(intentAction))
        {
            // Errors need no response here.
        }
    }
}
