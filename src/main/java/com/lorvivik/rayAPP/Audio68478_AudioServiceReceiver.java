/*
 * Turns audio player broadcasts into updates of an Audio68478 activity's seek bar, time text, play
 * indicator, blinking and track title. Every broadcast is ignored unless the activity reports that
 * it is playing its current playlist. A state change drives a switch over PlayerState and then
 * refreshes the list adapter so its rows redraw. A position change moves the seek bar and the time
 * text together, and now-playing and error texts set the title.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Receives audio player broadcasts and updates the UI to reflect them.
public class Audio68478_AudioServiceReceiver extends BroadcastReceiver
{
    final Audio68478 activity;

    public Audio68478_AudioServiceReceiver(Audio68478 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();

        // Broadcasts about any other playlist leave this activity's controls untouched.
        if (activity.isPlayingCurrentPlaylist())
        {
            if ("com.lorvivik.rayAPP.broadcast.STATE_CHANGED".equals(intentAction))
            {
                String newPlaybackStateName = intent.getStringExtra("com.lorvivik.rayAPP.extra.STATE");
                // The STATE extra must be present and hold a PlayerState name, since valueOf
                // rejects null and unknown names.
                PlayerState newPlayerState = PlayerState.valueOf(newPlaybackStateName);

                // The player type is read but not used here

                switch (newPlayerState)
                {
                    // A new track starts from zero: the title is taken from the service, the seek
                    // bar is reset and the time reads 0:00.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }

                        Audio68478.showPlaying(activity, true);
                        Audio68478.stopBlinking(activity);

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        Audio68478.setCurrentTimeText(activity, "0:00");

                        break;

                    // While paused, the indicator shows not-playing and blinks.
                    case Paused:
                        Audio68478.showPlaying(activity, false);
                        Audio68478.startBlinking(activity);
                        break;

                    case Playing:
                        activity.updateSeekBar();
                        Audio68478.showPlaying(activity, true);
                        Audio68478.stopBlinking(activity);
                        break;

                    // The title is cleared only when the status text is not already the no-track
                    // string.
                    case Stopped:
                        Audio68478.resetSeekBar(activity);
                        Audio68478.showPlaying(activity, false);
                        Audio68478.stopBlinking(activity);

                        if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }

                        break;
                }

                // Update the list view to reflect any change in the player state
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED".equals(intentAction))
            {
                if (activity.seekBar != null)
                {
                    // A missing extra reads as 0, which moves the bar back to the start.
                    int seekBarProgress = intent.getIntExtra("com.lorvivik.rayAPP.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekBarProgress); // Update the progress bar
                    Audio68478.setCurrentTimeText(activity, Audio68478.formatTime(seekBarProgress));
                }
            }
            else if ("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction))
            {
                String message = intent.getStringExtra("com.lorvivik.rayAPP.extra.NOW_PLAYING_TEXT");

                // An empty or missing text shows the no-track string; a non-empty text while the
                // service is Stopped and the status is not already no-track becomes an empty
                // title.
                if (message == null || message.length() == 0)
                {
                    message = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    // Clear the title while playback is stopped
                    message = "";
                }

                activity.setTrackTitle(message);
            }
            else if ("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED".equals(intentAction))
            {
                // Nothing to do when the track changes
            }
            else if ("com.lorvivik.rayAPP.broadcast.ERROR".equals(intentAction))
            {
                // Without an ERROR_MESSAGE extra, the title is left as it was.
                String errorMessage = intent.getStringExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE");

                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
