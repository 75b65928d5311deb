/*
 * Mirrors the audio service's broadcasts in an Audio68447 activity's screen. onReceive does
 * nothing unless the activity reports that it is playing the current playlist. It then branches on
 * the action string. A state change updates the play/pause buttons, the blinking, the seek bar and
 * the title, and then refreshes the list. A position change moves the seek bar and the time text.
 * A now-playing text change sets the title, and an error puts its message in the title.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio68447_AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and fields every branch updates directly; it is set once in the
     * constructor.
     */
    final Audio68447 activity;

    public Audio68447_AudioServiceReceiver(final Audio68447 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // Only respond if this is the activity that is currently playing.
        if (activity.isPlayingCurrentPlaylist()) {

            if ("com.lorvivik.rayAPP.broadcast.STATE_CHANGED".equals(action)) {

                final String playerStateName = intent.getStringExtra("com.lorvivik.rayAPP.extra.STATE");

                // PlayerState.valueOf throws if the STATE extra is missing or does not name a
                // constant, so the sender must always include a valid state name.
                switch (PlayerState.valueOf(playerStateName)) {
                    case Preparing:
                        // The title is taken from the service only while it is bound (audioService
                        // non-null); the progress and time text are reset to zero because a track
                        // is being prepared.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }

                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinking();
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts blinking; Preparing, Playing and
                        // Stopped all stop it.
                        activity.startBlinking();
                        break;

                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinking();

                        // The title is cleared only when the status text is not already the "no
                        // track" string, so that message stays on screen.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                }

                // Runs after every state change, whichever case matched, so the list rows redraw
                // for the new state.
                final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();

                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

            } else if ("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED".equals(action)) {

                if (activity.seekBar != null) {
                    // A missing extra gives 0; the same value drives both the bar and the
                    // formatted time text.
                    final int position = intent.getIntExtra("com.lorvivik.rayAPP.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(Audio68447.formatTime(position));
                }

            } else if ("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String text = intent.getStringExtra("com.lorvivik.rayAPP.extra.NOW_PLAYING_TEXT");

                // A null or empty text shows "no track". Otherwise, if the service is stopped and
                // the status is not already "no track", the text is blanked.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {

                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }

                activity.setTrackTitle(text);

            } else if ("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes.
            } else if ("com.lorvivik.rayAPP.broadcast.ERROR".equals(action)) {

                final String errorMessage =
                        intent.getStringExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE");

                // A broadcast with no message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
