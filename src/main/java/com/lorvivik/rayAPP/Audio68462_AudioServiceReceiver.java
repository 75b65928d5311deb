/*
 * Updates the player screen of an Audio68462 activity from playback broadcasts: state changes,
 * seek position, now-playing text and error messages. Every broadcast is ignored unless the
 * activity reports that it is playing its current playlist. The receiver only reads from and calls
 * into the activity it was built with.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio68462_AudioServiceReceiver extends BroadcastReceiver {

	final Audio68462 activity;

	public Audio68462_AudioServiceReceiver(Audio68462 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!activity.isPlayingCurrentPlaylist()) {
			return;
		} else if ("com.lorvivik.rayAPP.broadcast.STATE_CHANGED".equals(action)) {
			final String state = intent.getStringExtra("com.lorvivik.rayAPP.extra.STATE");
			// A null or unknown STATE extra makes valueOf throw, so senders must use PlayerState
			// constant names.
			switch (PlayerState.valueOf(state)) {
			case Preparing:
				if (null != activity.audioService) {
					activity.setTrackTitle(activity.audioService.getTrackTitle());
				}
				activity.updatePlayPauseButtons(true);
				activity.stopBlinking();
				if (null != activity.seekBar) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTimeText("0:00");
				break;
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.stopBlinking();
				// On stop, the title is blanked unless it already shows the no-track text.
				if (null != activity.statusText && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				activity.stopBlinking();
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startBlinking();
				break;
			default:
				break;
			}
			// After any state change the list is redrawn, whichever branch the switch took.
			final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED".equals(action)) {
			if (null != activity.seekBar) {
				// Position defaults to 0. The bar and the time text are set from the same value,
				// and nothing happens without a seek bar.
				final int position = intent.getIntExtra("com.lorvivik.rayAPP.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTimeText(Audio68462.formatTime(position));
			}
		} else if ("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra("com.lorvivik.rayAPP.extra.NOW_PLAYING_TEXT");
			// Empty text falls back to the no-track string. While the service is stopped and the
			// status is not that string, non-empty text is replaced by an empty title.
			if (null == nowPlayingText || nowPlayingText.length() == 0) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else if (null != activity.audioService && activity.audioService.getState() == PlayerState.Stopped
					&& null != activity.statusText && !activity.statusText.equals(activity.getString(R.string.no_track))) {
				nowPlayingText = "";
			}
			activity.setTrackTitle(nowPlayingText);
		} else if ("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.lorvivik.rayAPP.broadcast.ERROR".equals(action)) {
			final String errorMessage = intent.getStringExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE");
			if (null != errorMessage) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
