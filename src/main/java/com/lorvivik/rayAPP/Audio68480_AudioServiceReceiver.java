/*
 * Relays player broadcasts into the Audio68480 activity's controls. State changes update the
 * title, play/pause buttons, blinking and seek bar, then refresh the list. Position changes move
 * the seek bar and time text, and now-playing text and error messages become the track title. The
 * receiver is built with the activity and reads and writes its fields directly.
 */
package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio68480_AudioServiceReceiver extends BroadcastReceiver
{
    final Audio68480 activity;

    public Audio68480_AudioServiceReceiver(Audio68480 activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        // An else binds to the nearest if, so every branch below is nested in this check whatever
        // the indentation suggests; nothing is handled unless the activity is playing its current
        // playlist.
        if (this.activity.isPlayingCurrentPlaylist())
            if ("com.lorvivik.rayAPP.broadcast.STATE_CHANGED".equals(action)){
                String state = intent.getStringExtra("com.lorvivik.rayAPP.extra.STATE");
                // The state extra holds a PlayerState constant name, and valueOf maps it back to
                // the enum.
                switch (PlayerState.valueOf(state)){
                    case Preparing:
                        // Preparing resets the seek bar and time text to the start and shows the
                        // new title from the service when audioService is set.
                        if (this.activity.audioService != null)
                            this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopBlinking();
                        if (this.activity.seekBar != null)
                            this.activity.seekBar.setProgress(0);
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopBlinking();
                        // The title is cleared only when the status text is set and differs from
                        // the no-track string, so that placeholder stays visible.
                        if (this.activity.statusText != null)
                            if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                                this.activity.setTrackTitle("");
                        break;
                    case Playing:
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopBlinking();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startBlinking();
                        break;
                }
                // Runs after every state change, so the list rows can reflect the new player
                // state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null)
                adapter.notifyDataSetChanged();
            }
            else if ("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED".equals(action)){
                if (this.activity.seekBar != null){
                    // A missing extra means position 0, and the time text is produced from the
                    // same value by formatTime.
                    int position = intent.getIntExtra("com.lorvivik.rayAPP.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(Audio68480.formatTime(position));
                }
            }
        else if ("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
            String text = intent.getStringExtra("com.lorvivik.rayAPP.extra.NOW_PLAYING_TEXT");
            // A null or empty text shows the no-track string. A non-empty text is blanked while
            // the service is stopped, unless the status text already shows the no-track string.
            if ((text == null) || (text.length() == 0))
                text = this.activity.getString(R.string.no_track);
            else if (this.activity.audioService != null){
                PlayerState playerState = this.activity.audioService.getState();
                if ((playerState == PlayerState.Stopped) &&
                        (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
                    text = "";
            }
            this.activity.setTrackTitle(text);
        }
            else if (!"com.lorvivik.rayAPP.broadcast.TRACK_CHANGED".equals(action))
                if ("com.lorvivik.rayAPP.broadcast.ERROR".equals(action)){
                    String errorMessage = intent.getStringExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE");
                    if (errorMessage != null)
                        this.activity.setTrackTitle(errorMessage);
                }
    }
}
