/*
 * Updates an Audio68466 activity's player controls from playback service broadcasts, but only
 * while that activity is playing its current playlist. State changes drive the play indicator,
 * pause blinking, seek bar and track title, then redraw the list. Position changes move the seek
 * bar and time text. Now-playing text and error messages become the track title.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio68466_AudioServiceReceiver extends BroadcastReceiver
	{
		final Audio68466 activity;

		public Audio68466_AudioServiceReceiver(Audio68466 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			// Every broadcast is ignored when the activity is not playing its current playlist, so
			// playback of another playlist leaves these controls unchanged.
			if (activity.isPlayingCurrentPlaylist())
			{
				if ("com.lorvivik.rayAPP.broadcast.STATE_CHANGED".equals(action))
				{
					final String stateName = intent.getStringExtra("com.lorvivik.rayAPP.extra.STATE");

					// Enum valueOf throws if the STATE extra is missing or names no PlayerState
					// constant.
					switch (PlayerState.valueOf(stateName))
					{
						case Preparing:
						{
							if (activity.audioService != null)
							{
								activity.setTrackTitle(activity.audioService.getTrackTitle());
							}

							Audio68466.showPlaying(activity, true);
							Audio68466.stopBlinking(activity);

							if (activity.seekBar != null)
							{
								activity.seekBar.setProgress(0);
							}

							Audio68466.setCurrentTimeText(activity, "0:00");

							break;
						}
						case Stopped:
						{
							Audio68466.resetSeekBar(activity);
							Audio68466.showPlaying(activity, false);
							Audio68466.stopBlinking(activity);

							// The title is blanked only when statusText is not already the
							// no-track string.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							{
								activity.setTrackTitle("");
							}

							break;
						}
						case Playing:
						{
							activity.updateSeekBar();
							Audio68466.showPlaying(activity, true);
							Audio68466.stopBlinking(activity);

							break;
						}
						case Paused:
						{
							Audio68466.showPlaying(activity, false);
							// Paused is the one state that starts blinking; Preparing, Stopped and
							// Playing all stop it.
							Audio68466.startBlinking(activity);

							break;
						}
						default:
						{
							break;
						}
					}

					// Runs after every state, including unmatched ones, so list rows reflect the
					// new player state.
					final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED".equals(action))
				{
					if (activity.seekBar != null)
					{
						// A missing extra moves the seek bar to 0.
						int position = intent.getIntExtra("com.lorvivik.rayAPP.extra.SEEK_POSITION", 0);

						activity.seekBar.setProgress(position);
						Audio68466.setCurrentTimeText(activity, Audio68466.formatTime(position));
					}
				}
				else if ("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String text = intent.getStringExtra("com.lorvivik.rayAPP.extra.NOW_PLAYING_TEXT");

					// Missing or empty text falls back to the no-track string. Otherwise, while
					// the service is stopped and statusText differs from that string, the title is
					// blanked instead.
					if (text == null || text.length() == 0)
					{
						text = activity.getString(R.string.no_track);
					}
					else
					{
						if (activity.audioService != null && (activity.audioService.getState() == PlayerState.Stopped))
						{
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							{
								text = "";
							}
						}
					}

					activity.setTrackTitle(text);
				}
				else if ("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED".equals(action))
				{
				}
				else if ("com.lorvivik.rayAPP.broadcast.ERROR".equals(action))
				{
					final String message = intent.getStringExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE");

					if (message != null)
					{
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}
