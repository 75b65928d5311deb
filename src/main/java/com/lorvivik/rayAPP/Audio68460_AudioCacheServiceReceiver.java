/*
 * Receives broadcasts from the audio cache service and ignores them; its activity field is never
 * set by this code.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Receiver for audio cache service broadcast intents
	 */
	public class Audio68460_AudioCacheServiceReceiver extends BroadcastReceiver {
	    Audio68460 activity;
	    
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
