package com.lorvivik.rayAPP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio68480$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio68480 activity;

    public Audio68480$AudioServiceReceiver(Audio68480 activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        if (this.activity.isPlayingThisPlaylist())
            if ("com.lorvivik.rayAPP.broadcast.STATE_CHANGED".equals(action)){
                String state = intent.getStringExtra("com.lorvivik.rayAPP.extra.STATE");
                intent.getIntExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);
                switch (PlayerState.valueOf(state)){
                    case Preparing:
                        if (this.activity.audioService != null)
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        Audio68480.access$3800(this.activity, true);
                        Audio68480.access$5900(this.activity);
                        if (this.activity.seekBar != null)
                            this.activity.seekBar.setProgress(0);
                        Audio68480.access$5600(this.activity, "0:00");
                        break;
                    case Stopped:
                        Audio68480.access$6100(this.activity);
                        Audio68480.access$3800(this.activity, false);
                        Audio68480.access$5900(this.activity);
                        if (this.activity.statusText != null)
                            if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                                this.activity.setTrackTitle("");
                        break;
                    case Playing:
                        Audio68480.access$3200();
                        this.activity.refreshSeekBar();
                        Audio68480.access$3800(this.activity, true);
                        Audio68480.access$5900(this.activity);
                        break;
                    case Paused:
                        Audio68480.access$3800(this.activity, false);
                        Audio68480.access$6400(this.activity);
                        break;
                }
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null)
                adapter.notifyDataSetChanged();
            }
            else if ("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED".equals(action)){
                if (this.activity.seekBar != null){
                    int position = intent.getIntExtra("com.lorvivik.rayAPP.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Audio68480.access$5600(this.activity, Audio68480.access$3000(position));
                }
                else
                    Audio68480.access$3900();
            }
        else if ("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
            Audio68480.access$4200();
            String text = intent.getStringExtra("com.lorvivik.rayAPP.extra.NOW_PLAYING_TEXT");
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
