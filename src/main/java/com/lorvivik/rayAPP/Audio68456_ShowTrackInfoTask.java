/*
 * Runnable that opens the track-info dialog for an item with no metadata. It closes the wait
 * dialog, clears the pending fetch, and fills only the title and description.
 */
package com.lorvivik.rayAPP;

final class Audio68456_ShowTrackInfoTask implements Runnable {
    final Audio68456 activity;
    final AudioItem item;

    public final void run() {
        activity.removeDialog(Audio68456.WAIT_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream details are blanked so nothing from an earlier item
        // shows.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio68456.TRACK_INFO_DIALOG);
    }

    Audio68456_ShowTrackInfoTask(Audio68456 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
