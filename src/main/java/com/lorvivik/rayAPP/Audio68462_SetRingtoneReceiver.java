/*
 * Receives ringtone-setting broadcasts for an Audio68462 activity. The RINGTONE_SET and ERROR
 * actions are both matched, but neither triggers anything, and other actions are ignored.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68462_SetRingtoneReceiver extends BroadcastReceiver {

	final Audio68462 activity;

	public Audio68462_SetRingtoneReceiver(Audio68462 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.lorvivik.rayAPP.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
