package com.lorvivik.rayAPP;

/** Runnable that shows the track info dialog with only the playlist item's own info. */
final class Audio68480_ShowTrackInfoTask implements Runnable {
    final Audio68480 activity;
    final AudioItem item;

    Audio68480_ShowTrackInfoTask(Audio68480 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // The wait dialog is closed before the info dialog opens.
        activity.removeDialog(Audio68480.WAIT_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Fields the item cannot supply are blanked so values from an earlier track do not remain.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // The flag is set before showDialog so the open dialog is recorded.
        activity.showingTrackInfo = true;
        activity.showDialog(Audio68480.TRACK_INFO_DIALOG);
    }
}
