/*
 * Opens the track-info dialog without fetched metadata. It closes dialog id 3, clears the pending
 * item and task, and fills the title and description from the playlist item. It blanks the artist,
 * album, year and stream fields, resets the scroll and shows dialog id 2.
 */
package com.lorvivik.rayAPP;

/** Runnable that shows the track info dialog with only the playlist item's own info. */
final class Audio68478_ShowTrackInfoTask implements Runnable {
    final Audio68478 activity;
    final AudioItem item;

    Audio68478_ShowTrackInfoTask(Audio68478 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio68478.clearTrackInfoItem(activity);
        Audio68478.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio68478.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
