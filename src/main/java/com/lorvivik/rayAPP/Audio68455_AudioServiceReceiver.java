/*
 * Updates the Audio68455 screen from audio service broadcasts, but only while that screen's
 * playlist is the one playing. State changes adjust the play/pause buttons, blinking, seek bar and
 * title. Position changes move the seek bar and time text, text changes set the title, and errors
 * show their message. onReceive reads and writes the activity's fields directly, so the activity
 * passed in must not be null.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * This listens for broadcasts from the audio service and refreshes the user
 * interface state to match that of the service.
 */

public class Audio68455_AudioServiceReceiver extends BroadcastReceiver {

	final Audio68455 activity;

	public Audio68455_AudioServiceReceiver(Audio68455 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Every broadcast is ignored unless the service is playing this screen's playlist.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.lorvivik.rayAPP.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.lorvivik.rayAPP.extra.STATE");

				// valueOf needs the STATE extra to hold an exact PlayerState name.
				switch (PlayerState.valueOf(state)) {
					case Preparing:
						// Show the track that just got prepared
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getTrackTitle());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						// A newly prepared track starts at zero, so the seek bar and time text are
						// reset to match.
						activity.setCurrentTimeText("0:00");
						break;

					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// The title is cleared only when statusText differs from the no_track
						// string.
						if ((activity.statusText != null) &&
								(!activity.statusText.
										equals(activity.getString(R.string.
												no_track)))) {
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
						// Paused is the only handled state that starts blinking; the other three
						// stop it.
						activity.startBlinking();
						break;
				}

				// After any state change, the list adapter is told to redraw its rows.
				BaseAdapter listAdapter =
						(BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) { listAdapter.notifyDataSetChanged(); }
			}

			else if ("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position defaults to 0. The same value is used for the seek bar progress
					// and for formatTime, so both must share one unit.
					int position = intent.getIntExtra(
						"com.lorvivik.rayAPP.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(Audio68455.
							formatTime(position));
				}

				else {
				}
			}

			else if ("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED".
					equals(action)) {

				// Update the track title
				String nowPlayingText = intent.getStringExtra(
					"com.lorvivik.rayAPP.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. A non-empty text becomes blank while the
				// service is Stopped and statusText differs from no_track, matching the Stopped
				// case above.
				if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
					nowPlayingText = activity.getString(R.string.no_track);
				}

				else if ((activity.audioService != null) &&
						(activity.audioService.getState() ==
								PlayerState.Stopped) &&
						(activity.statusText != null) &&
						(!activity.statusText.
							equals(activity.getString(R.string.
								no_track)))) { nowPlayingText = ""; }
				activity.setTrackTitle(nowPlayingText);
			}

			else if ("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			}

			else if ("com.lorvivik.rayAPP.broadcast.ERROR".equals(action)) {
				String message =
					intent.getStringExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE");

				// A missing message leaves the title unchanged.
				if (message != null) { activity.setTrackTitle(message); }
			}
		}
	}

}
