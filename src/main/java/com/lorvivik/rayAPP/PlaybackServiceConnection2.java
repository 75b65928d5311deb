package com.lorvivik.rayAPP;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio68456 activity;

    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBoundFlag = true;
        activity.updateSeekBar();
        Audio68456.access$3900();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio68456.access$6400(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist audioPlaylist = activity.audioService.getPlaylist();
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                AudioService audioService = activity.audioService;
                audioService.setPlaybackMode(Audio68456.access$4600());
            } else if (activity.playlist.matches(audioPlaylist)) {
                activity.playlist = audioPlaylist;
                activity.audioService.refreshPlaylist();
                AudioService audioService2 = activity.audioService;
                audioService2.setPlaybackMode(Audio68456.access$4600());
                Audio68456.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(audioPlaylist);
                }
            }
            Audio68456.access$4600();
            if (activity.needsListRefresh) {
                Audio68456.access$7200(activity);
                Audio68456.access$7300(activity);
            }
        }
        Audio68456.access$6700(activity);
    }

    public final void onServiceDisconnected(ComponentName className) {
        activity.serviceBoundFlag = false;
    }

    PlaybackServiceConnection2(Audio68456 activity) {
        this.activity = activity;
    }
}
