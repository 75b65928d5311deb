package com.lorvivik.rayAPP;

/** Callback that displays playlist item metadata or minimal info on completion. */
final class Audio68480_MetadataCallback implements MetadataResultListener {
    final Audio68480 activity;
    final AudioItem item;

    Audio68480_MetadataCallback(Audio68480 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(MetadataResult result) {
        // The wait dialog goes first; the info dialog takes its place at the end.
        activity.removeDialog(Audio68480.WAIT_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();

        // Without a result, artist, album and year are blanked rather than left over from the
        // previous track.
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
        // Each new info dialog starts scrolled to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(Audio68480.TRACK_INFO_DIALOG);
    }
}
