/*
 * Callback for a finished metadata lookup. It copies the lookup's artist, album and year, with the
 * item's title and description, into the activity's track-info fields and then opens the
 * track-info dialog.
 */
package com.lorvivik.rayAPP;

final class Audio68456_MetadataCallback implements MetadataResultListener {
    final Audio68456 activity;
    final AudioItem item;

    public final void onMetadataLoaded(MetadataResult result) {
        activity.removeDialog(Audio68456.WAIT_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year blank, so the dialog still shows title and
        // description.
        if (result != null) {
            activity.trackInfoArtist = result.getArtist();
            activity.trackInfoAlbum = result.getAlbum();
            activity.trackInfoYear = result.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Every field is set before showDialog, so the dialog opens scrolled to the top with these
        // values.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(Audio68456.TRACK_INFO_DIALOG);
    }

    Audio68456_MetadataCallback(Audio68456 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
