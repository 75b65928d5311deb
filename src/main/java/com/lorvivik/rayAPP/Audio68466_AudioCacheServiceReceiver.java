/*
 * Broadcast receiver holding an Audio68466 field; its onReceive takes no action for any intent it
 * gets.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio68466_AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio68466 activity;

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}
