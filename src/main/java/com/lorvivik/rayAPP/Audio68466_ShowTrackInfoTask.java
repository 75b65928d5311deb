package com.lorvivik.rayAPP;

/** Runnable that shows the track info dialog with only the playlist item's own info. */
final class Audio68466_ShowTrackInfoTask implements Runnable {
    final Audio68466 activity;
    final AudioItem item;

    Audio68466_ShowTrackInfoTask(Audio68466 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3, the pending item and the task are cleared before the fields are filled and
        // dialog 2 is shown.
        activity.removeDialog(3);
        Audio68466.clearTrackInfoItem(activity);
        Audio68466.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        // Blanked so values from a previously shown track do not carry over.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio68466.resetTrackInfoScroll(activity);
        // Set before showDialog(2); the ResetFlag listeners clear it again.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
