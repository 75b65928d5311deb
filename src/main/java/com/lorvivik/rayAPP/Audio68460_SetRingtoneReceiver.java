package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/** 
	 * Receiver for SetRingtoneService broadcast intents
	 */
	public class Audio68460_SetRingtoneReceiver extends BroadcastReceiver {
	    /**
	     * Registered for SetRingtoneService results; both the success and error actions are
	     * received and leave the UI unchanged.
	     */
	    final Audio68460 activity;
	
	    /**
	     * Must call this with the parent Audio68460 activity as the param
	     * 
	     * @param activity
	     */
	    public Audio68460_SetRingtoneReceiver(Audio68460 activity) {
	        super();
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
