/*
 * Updates the Audio68460 player screen from audio service broadcasts. State changes drive the
 * play/pause buttons, seek bar, blinking and track title. Position updates move the seek bar and
 * time text, and text and error broadcasts set the title. A broadcast is handled only while the
 * activity reports that it is playing its current playlist.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

	/**
	 * Receiver for audio service broadcast intents
	 */
	public class Audio68460_AudioServiceReceiver extends BroadcastReceiver {
	    /**
	     * Set once in the constructor; every UI update goes through this owning activity.
	     */
	    final Audio68460 activity;
	
	    /**
	     * Must call this with the parent Audio68460 activity as the param
	     * 
	     * @param activity
	     */
	    public Audio68460_AudioServiceReceiver(Audio68460 activity) {
	        super();
	        this.activity = activity;
	    }
	    
		/**
		 * Updates the UI and adjusts state based on the message from the
		 * audio service component
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Update UI only while playback is active
			if (activity.isPlayingCurrentPlaylist()) {
				if ("com.lorvivik.rayAPP.broadcast.STATE_CHANGED"
						.equals(action)) {
					String stateString = intent
							.getStringExtra("com.lorvivik.rayAPP.extra.STATE");
					// valueOf throws if the extra is missing or is not a PlayerState name.
					PlayerState state = PlayerState.valueOf(stateString);
					switch (state) {
					// A track being prepared shows its title and resets the seek bar and time text
					// to zero.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getTrackTitle());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						// Reset the status display to show:
						// 1) The SeekBar position
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						// 2) The current time text
						activity.setCurrentTimeText("0:00");
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					// Paused is the only state that starts blinking; Preparing, Playing and
					// Stopped stop it.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;
					case Stopped:
							activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						// On stop, the title is cleared to empty unless statusText equals the
						// no-track text.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							final String nowPlayingText = "";
							activity.setTrackTitle(nowPlayingText);
						}
						break;
					default:
						break;
					}
					// The list is redrawn after each state change so that its rows reflect the new
					// state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED"
						.equals(action)) {
					if (activity.seekBar != null) {
						// The position defaults to 0 when missing, and it sets both the seek bar
						// and the formatted time text.
						int position = intent.getIntExtra(
								"com.lorvivik.rayAPP.extra.SEEK_POSITION", 0);						
						activity.seekBar.setProgress(position);
						activity.setCurrentTimeText(Audio68460
								.formatTime(position));
					} else {
					}
				} else if ("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String nowPlaying = intent
							.getStringExtra("com.lorvivik.rayAPP.extra.NOW_PLAYING_TEXT");
					// Missing or empty text shows the no-track string; otherwise, when the service
					// is Stopped and statusText differs from the no-track text, the title is
					// blanked instead of showing the text.
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = activity.getString(R.string.no_track);			
					} else if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						nowPlaying = "";
					}
					activity.setTrackTitle(nowPlaying);
				} else if ("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED"
						.equals(action)) {
				} else if ("com.lorvivik.rayAPP.broadcast.ERROR"
						.equals(action)) {
					String errorMessage = intent
							.getStringExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
