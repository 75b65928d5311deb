/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Audio68455 screen and
 * acts on neither. Any other action is also ignored.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68455_SetRingtoneReceiver extends BroadcastReceiver {

	final Audio68455 activity;

	/**
	 * Keeps the activity given at construction. onReceive never reads it.
	 */
	public Audio68455_SetRingtoneReceiver(Audio68455 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set
		}

		else if ("com.lorvivik.rayAPP.SetRingtoneService.ERROR".equals(action)) {
			// Errors are ignored
		}
	}

}
